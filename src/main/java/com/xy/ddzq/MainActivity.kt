/*
 * Hosts three bottom-navigation tabs by swapping one fragment into a container, and uploads step
 * counts read from the phone's step sensors. Once the activity-recognition permission is granted,
 * one MySensorEventListener gets both step-detector and step-counter events. Each counter reading
 * becomes today's count through Util.getTodayStep and is posted on the LiveDataBus "updateStep"
 * channel. initData observes that channel and calls updateStep, which uploads the count and writes
 * it into the cached user. onPause unregisters the sensors and onResume's permission request
 * registers them again. The isp2r flag makes onResume reload user data on the first resume and
 * after every pause.
 */
package com.xy.ddzq

import android.Manifest
import android.content.res.ColorStateList
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lzy.okgo.model.Response
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import com.xy.ddzq.bean.DDBean
import com.xy.ddzq.bean.UserDataBean
import com.xy.ddzq.fragment.HomeFragment
import com.xy.ddzq.fragment.MeFragment
import com.xy.ddzq.fragment.ZqFragment
import com.xy.ddzq.http.Api
import com.xy.ddzq.utils.SpUtil
import com.xy.ddzq.utils.Util
import com.xy.wbbase.base.BaseActivity
import com.xy.wbbase.http.HttpUtil
import com.xy.wbbase.http.SingleMap
import com.xy.wbbase.http.callback.JsonCallback
import com.xy.wbbase.util.LiveDataBus

class MainActivity:BaseActivity() {
    companion object{
        /**
         * Kept in the companion so the nested listener, which holds no activity reference, can
         * write these counts. They outlive any single activity instance in the process.
         */
        private var mStepCounter = 0 // 总步数
        private var mStepDetector = 0 // 更新步数
        /**
         * Menu ids in tab order. A position in this list is the index used by checkFrg and
         * setBotIndex, and clearToast expects the nav's item views in the same order.
         */
        private val navItemList= arrayListOf(R.id.home,R.id.main2,R.id.main3)
        /**
         * Filled from the user-info response in getUserData.
         */
        var imageUrl=""
    }

    override fun initView() {
        statusBarTextIsBlack(true)
        // createInt is per instance and only logged, so it counts initView calls on this activity
        // object.
        createInt++
        Log.e("zxx", "Create -> $createInt")
    }
    private var isExit=false
    private var oneF:HomeFragment?=null
    private var twoF:ZqFragment?=null
    private var threeF:MeFragment?=null
    private var mSensorManager: SensorManager?=null
    // 加速度传感器
    private var mAccelerometer: Sensor?=null
    private var mStep: Sensor?=null // 变化步数传感器
    private var  mAllStep: Sensor?=null // 总步数传感器
    private var mListener:MySensorEventListener?=null
    /**
     * Activity-recognition permission name used below API 29, where the platform
     * ACTIVITY_RECOGNITION permission does not exist.
     */
    private val Before29_ACTG="com.google.android.gms.permission.ACTIVITY_RECOGNITION"
    /**
     * Chosen once in initData and reused by the request in onResume.
     */
    private var qxStr=""

    override fun initData() {
        // The negated attribute means "not checked", so index 0 pairs txt_gray with unchecked
        // items and index 1 pairs mColor with the checked item.
        val colorStatus= arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )
        val color= intArrayOf(
            ContextCompat.getColor(this,R.color.txt_gray),
            ContextCompat.getColor(this,R.color.mColor)
        )
        val colorStateList= ColorStateList(colorStatus,color)
        findViewById<BottomNavigationView>(R.id.mBottomNav)?.apply {
            itemTextColor=colorStateList
            // Null turns off icon tinting, so the icons keep their own drawable colors.
            itemIconTintList=null
            setOnNavigationItemSelectedListener (navigationItemSelectedListener)
            // Set after the listener is attached, so this selection runs through it and calls
            // checkFrg(0).
            selectedItemId=navItemList[0]
        }?.run {
            clearToast()
        }
        checkFrg()
        qxStr= if (Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) Before29_ACTG else
            Manifest.permission.ACTIVITY_RECOGNITION
        // On a full grant, the detector and counter sensors are both registered with the same
        // listener. A denial is only logged.
        PermissionX.init(this)
            .permissions(qxStr)
            .onExplainRequestReason { scope: ExplainScope, deniedList: MutableList<String> ->
                scope.showRequestReasonDialog(deniedList, getString(R.string.app_name)+"需要获取您的运动数据,以计算步数!", "允许", "拒绝")
            }
            .request { allGranted: Boolean, grantedList: MutableList<String>, deniedList: MutableList<String> ->
                if (allGranted){
                    // 注册传感器
                    mSensorManager = getSystemService(SENSOR_SERVICE) as SensorManager?
                    mListener=MySensorEventListener()
                    // 获得传感器的类形
                    mStep=mSensorManager?.getDefaultSensor(
                            Sensor.TYPE_STEP_DETECTOR)
                    // 注册传感器口（sensor：传感器类型,rate:传感器样式）
                    mSensorManager?.registerListener(mListener, mStep, SensorManager.SENSOR_DELAY_NORMAL)
                                mAllStep=mSensorManager?.getDefaultSensor(
                            Sensor.TYPE_STEP_COUNTER)

                    mSensorManager?.registerListener(mListener, mAllStep, SensorManager.SENSOR_DELAY_NORMAL)
                    Log.e("tag","加速度传感器:"+(mAccelerometer!=null)+",运动传感器:"+(mStep!=null)+",步数传感器:"+(mAllStep!=null))
                }else{
                    Log.e("main","被拒绝权限"+deniedList)
                }
            }
        // Bound to this activity's lifecycle, so each value the sensor listener posts while the
        // activity is started triggers one upload.
        LiveDataBus.get().with("updateStep",Int::class.java).observe(this, Observer {
            it?.let {
                updateStep(it.toString())
            }
        })
    }

    private var resumeInt=0
    override fun onResume() {
        super.onResume()
        resumeInt++
        Log.e("zxx", "Create -> $createInt  onResume ->$resumeInt")
        mAccelerometer?.let { mSensorManager?.registerListener(mListener, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL) }
        // The grant callback below registers mListener but never creates it, so one is made here
        // when initData's grant path has not run.
        if (mListener==null){
            mListener=MySensorEventListener()
        }
        // Asked on every resume, with a settings prompt this time. A grant here registers the
        // sensors even when initData's request was denied.
        PermissionX.init(this)
                .permissions(qxStr)
                .onExplainRequestReason { scope: ExplainScope, deniedList: MutableList<String> ->
                    scope.showRequestReasonDialog(deniedList, getString(R.string.app_name)+"需要获取您的运动数据,以计算步数!", "允许", "拒绝")
                }
                .onForwardToSettings { scope: ForwardScope, deniedList: MutableList<String> ->
                    scope.showForwardToSettingsDialog(deniedList, "请前往设置中心开启获取运动信息,以正常使用"+getString(R.string.app_name), "好的", "不了")
                }
                .request { allGranted: Boolean, grantedList: MutableList<String>, deniedList: MutableList<String> ->
                    if (allGranted){
                        // The sensors are looked up again here instead of reusing mStep and
                        // mAllStep.
                        mSensorManager = getSystemService(SENSOR_SERVICE) as SensorManager?
                        mSensorManager?.registerListener(mListener, mSensorManager?.getDefaultSensor(
                            Sensor.TYPE_STEP_DETECTOR), SensorManager.SENSOR_DELAY_NORMAL)
                        mSensorManager?.registerListener(mListener, mSensorManager?.getDefaultSensor(
                            Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_NORMAL)
                    }
                }

        // Example: onCreate then onResume fetches once, and a later onPause then onResume fetches
        // again because onPause resets the flag.
        if (isp2r){
            getUserData()
            isp2r=false
        }
    }
    private var isp2r=true
    override fun onPause() {
        super.onPause()
        // Removes the listener from every sensor it was registered for. If permission was never
        // granted, mSensorManager is null and nothing happens.
        mSensorManager?.unregisterListener(mListener)
        isp2r=true
    }

    /**
     * Consumes long presses on each tab so they do nothing. It assumes child 0 of the nav is the
     * menu view and that its children follow navItemList order.
     */
    private fun clearToast() {
        val bnv = findViewById<BottomNavigationView>(R.id.mBottomNav)
        bnv.run {
            val bnView:ViewGroup = getChildAt(0) as ViewGroup
            for (i in 0 until navItemList.size) {
                val item: View = bnView.getChildAt(i)
                item.findViewById<View>(navItemList[i]).setOnLongClickListener { true }
            }
        }
    }

    /**
     * Returns true for every id, including ids outside the list, so the tapped item always shows
     * as selected.
     */
    private val navigationItemSelectedListener=
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                navItemList[0] -> checkFrg(0)
                navItemList[1] -> checkFrg(1)
                navItemList[2] -> checkFrg(2)
            }
            true
        }
    /**
     * An index of size or more is ignored. Setting selectedItemId goes through the listener, so
     * the shown fragment changes too.
     */
    fun setBotIndex(index:Int){
        if (navItemList.size>index){
            findViewById<BottomNavigationView>(R.id.mBottomNav)?.run {
                selectedItemId=navItemList[index]
            }
        }
    }
    /**
     * Each fragment is created on first use and then reused. commitNow swaps it in at once, and
     * indexes other than 0 to 2 do nothing.
     */
    private fun checkFrg(index:Int=0){
        when(index){
            0-> {
                if (oneF==null){
                    oneF= HomeFragment()
                }
                oneF?.let {
                    supportFragmentManager.beginTransaction().replace(R.id.mContainerView,it).commitNow()
                }
            }
            1-> {
                if (twoF==null){
                    twoF= ZqFragment()
                }
                twoF?.let {
                    supportFragmentManager.beginTransaction().replace(R.id.mContainerView,it).commitNow()
                }
            }
            2-> {
                if (threeF==null){
                    threeF= MeFragment()
                }
                threeF?.let {
                    supportFragmentManager.beginTransaction().replace(R.id.mContainerView,it).commitNow()
                }
            }
        }
    }

    /**
     * A second back press within 1800 ms exits. The reset runs on the main thread.
     */
    override fun onBackPressed() {
        if (!isExit){
            isExit=true
            showToast("再次操作即可退出!")
            // postDelayed on the decor view runs the reset on the UI thread after 1800 ms.
            window.decorView.postDelayed({
                isExit=false
            },1800)
        }else{
            super.onBackPressed()
        }
    }

    /**
     * Sends a GET with no parameters and the saved token. A null result shows a toast instead of
     * updating the user. Because toString on a null value gives "null", a missing imageUrl is
     * stored as that text.
     */
    fun getUserData(){
        val map=SingleMap.get()
        HttpUtil.get(this,Api.USER_MES,map,object : JsonCallback<DDBean<UserDataBean.Result>>(){
            override fun onSuccess(response: Response<DDBean<UserDataBean.Result>>?) {
                if (Util.pdResponse(response)){
                    imageUrl=response?.body()?.imageUrl.toString()
                    response?.body()?.result?.let {
                        SpUtil.get().user=it
                        // Signals observers of "refreshUser" that SpUtil now holds fresh data.
                        LiveDataBus.get().with("refreshUser").value=true
                    }?:let {
                        showToast("用户信息获取失败!")
                    }
                }
            }
        }, SpUtil.get().token)
    }
    /**
     * Empty body; clicks are not handled here.
     */
    override fun onClick(v: View?) { }

    private var createInt=0
    /**
     * Posts the step count with type "1". The cached user is updated only when Util.pdResponse
     * accepts the response.
     */
    private fun updateStep(num:String){
        val map=SingleMap.get()
        map["steps"] =num
        map["type"] ="1"
        HttpUtil.post(this,Api.UPLOAD_STEP_NUM,map,object :
            JsonCallback<DDBean<Any>>(){
            override fun onSuccess(response: Response<DDBean<Any>>?) {
                if (Util.pdResponse(response)) {
                    Log.e("update","更新步数至:$num")
                    SpUtil.get().user?.run {
                        // num comes from Int.toString in initData's observer, so it parses back
                        // unchanged; for example, 1234 becomes "1234" and then 1234 again.
                        this.userTodaySteps=num.toInt()
                        // Assigned back to SpUtil so its user setter runs with the changed object.
                        SpUtil.get().user= this
                    }
                }
            }
        }, SpUtil.get().token)
    }

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Nested, not inner, so it cannot reach the activity. It shares data only through the
     * companion counters and LiveDataBus.
     */
    class MySensorEventListener : SensorEventListener {
        private var todayStep: Int? = 0

        override fun onSensorChanged(event: SensorEvent?) {
            Log.e("MainActivity","@@@:${event?.sensor?.type}--${Sensor.TYPE_STEP_DETECTOR}--${Sensor.TYPE_STEP_COUNTER}",)
            if (event != null && event.sensor?.type == Sensor.TYPE_STEP_DETECTOR) {
                // A step-detector event reports 1.0 for each detected step, so only those events
                // raise the count.
                if (event.values[0] == 1.0f) {
                    mStepDetector++
                    Log.e("mainActivity","更新步数:$mStepDetector")
                }
            } else if (event != null && event.sensor?.type == Sensor.TYPE_STEP_COUNTER) {
                // 获得距离上次开机的步数
                mStepCounter = event.values[0].toInt()
                Log.e("mainActivity","历史步数:$mStepCounter")
                // Util.getTodayStep combines the stored refreshStepDate with the since-boot total
                // to give today's count.
                val refreshDate=SpUtil.get().refreshStepDate
                todayStep=Util.getTodayStep(refreshDate,mStepCounter)
                // Each counter event posts a value and so causes one upload through initData's
                // observer.
                LiveDataBus.get().with("updateStep").value=todayStep
            }else{
                Log.e("tagMain","${event?.sensor?.type}   ---- ${event?.values?.get(0)?.toInt()}")
            }
            // Built only for the log line below.
            val desc = String.format(
                "设备检测到您当前走了%d步，自开机以来总数为%d步",
                mStepDetector, mStepCounter
            )
            Log.e("mainActivity",desc)
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

}
