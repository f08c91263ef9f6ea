/*
 * Shows a step-count challenge screen: initData fetches a list of match entries, displays the
 * first, and, when exactly two arrive, labels and shows a radio group that switches the display
 * between them. refresh binds one entry to the views and replaces the record and sign-up click
 * listeners, so those buttons act on the entry shown most recently. Sign-up goes through bm with
 * videoStatus 1, and the record button calls hisJl, whose result opens a dialog. The data field
 * caches the fetched list for the radio listener and the fetch check.
 */
package com.xy.ddzq.activity.hd

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.lzy.okgo.model.Response
import com.xy.ddzq.R
import com.xy.ddzq.activity.RuleActivity
import com.xy.ddzq.bean.DDBean
import com.xy.ddzq.bean.StepTzBean
import com.xy.ddzq.bean.StepTzJlBean
import com.xy.ddzq.http.Api
import com.xy.ddzq.utils.SpUtil
import com.xy.ddzq.utils.Util
import com.xy.wbbase.base.BaseActivity
import com.xy.wbbase.http.HttpUtil
import com.xy.wbbase.http.SingleMap
import com.xy.wbbase.http.callback.DialogCallback

class StepTzActivity : BaseActivity() {

    /**
     * Stays null until the detail request returns a non-empty list; both the radio listener and
     * the fetch in initData test it.
     */
    private var data: List<StepTzBean.Result>? = null

    override fun layoutId(): Int {
        return R.layout.activity_step_tz
    }

    override fun onClick(v: View?) {
    }

    override fun initView() {
        val tzStatus = findViewById<FrameLayout>(R.id.stepTzStutus)
        setTopStatus(tzStatus)
        findViewById<ImageView>(R.id.retStepTz)?.setOnClickListener {
            onBackPressed()
        }

    }

    override fun initData() {

        findViewById<View>(R.id.hd_gz_but).setOnClickListener {
            val intent = Intent(this, RuleActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra("type", 3)
            startActivity(intent)
        }

        findViewById<View>(R.id.tz_bsk_but).setOnClickListener {
            showBskDialog()
        }

        // On a fresh activity data is null, so the request runs; it is skipped only once a list
        // has been cached.
        if (data == null) {
            detail()
        }

        // Index 0 and 1 match the two buttons; the group is made visible only when the list has
        // exactly two entries, so get(1) is reached from user taps only then.
        findViewById<RadioGroup>(R.id.checkBsGroup)?.setOnCheckedChangeListener { _, checked ->
            if (data != null) {
                when (checked) {
                    R.id.three_k -> refresh(data?.get(0))
                    R.id.five_k -> refresh(data?.get(1))
                }
            }
        }

    }

    /**
     * Numeric fields are shown through toString with no formatting; the title reuses matchTitle
     * from the history result.
     */
    private fun showJlDialog(d: StepTzJlBean.Result) {
        val view = View.inflate(this, R.layout.dialog_cs_jl_e, null)
        val build = AlertDialog.Builder(this, R.style.DialogTheme).setCancelable(true)
        val dialog = build.setView(view).create()

        view?.let {
            it.findViewById<TextView>(R.id.tit_text).text = "${d.matchTitle}达标赛 参赛纪录"
            it.findViewById<TextView>(R.id.all_jj_num_text).text = d.totalBonus.toString()
            it.findViewById<TextView>(R.id.cs_num_text).text = d.matchNums.toString()
            it.findViewById<TextView>(R.id.zg_jl_price_text).text = d.higthBonus.toString()
            it.findViewById<TextView>(R.id.zg_step_num_text).text = d.higthSteps.toString()

        }

        dialog.show()
    }

    private fun showBskDialog() {
        val build = AlertDialog.Builder(this, R.style.DialogTheme).setCancelable(true)
        val dialog = build.setView(View.inflate(this, R.layout.dialog_bsk_sm, null)).create()
        dialog.show()
    }

    /**
     * Sends the stored token with an empty parameter map; on success the first entry is displayed
     * before the list is cached.
     */
    private fun detail() {
        val params = SingleMap.get()
        HttpUtil.get(this, Api.STEP_TZ_DETAIL, params,
            object : DialogCallback<DDBean<List<StepTzBean.Result>>>(this) {
                override fun onSuccess(response: Response<DDBean<List<StepTzBean.Result>>>?) {
                    if (Util.pdResponse(response)) {
                        val result = response?.body()?.result
                        if (result != null && result.isNotEmpty()) {
                            refresh(result[0])
                            Log.e("tag", "挑战赛场:${result.size}")
                            // With a single entry the labels are left alone and the group is not
                            // made visible here.
                            if (result.size == 2) {
                                findViewById<RadioButton>(R.id.three_k).text = result[0].matchTitle
                                findViewById<RadioButton>(R.id.five_k).text = result[1].matchTitle
                                // Checking three_k fires the change listener, but data is assigned
                                // only afterwards, so that callback sees null and skips a second
                                // refresh of result[0].
                                findViewById<RadioButton>(R.id.three_k).isChecked = true
                                findViewById<RadioGroup>(R.id.checkBsGroup).visibility = View.VISIBLE
                            }
                            data = result
                        }
                    }
                }
            }, SpUtil.get().token
        )
    }

    /**
     * videoStatus defaults to 0, while the sign-up button passes 1; success only shows a toast and
     * does not reload the signup count.
     */
    fun bm(taskId: String, videoStatus: Int = 0) {
        val params = SingleMap.get()
        params["taskId"] = taskId
        params["videoStatus"] = videoStatus.toString()
        HttpUtil.post(this, Api.STEP_TZ_BM, params,
            object : DialogCallback<DDBean<Any>>(this) {
                override fun onSuccess(response: Response<DDBean<Any>>?) {
                    if (Util.pdResponse(response)) {
                        showToast("报名成功!")
                    }
                }
            }, SpUtil.get().token
        )
    }

    fun hisJl(matchId: String) {
        val params = SingleMap.get()
        // matchId is appended as a path segment, so the record is requested for that match.
        HttpUtil.get(this, "${Api.CS_STEP_TZ_JL}/${matchId}", params,
            object : DialogCallback<DDBean<StepTzJlBean.Result>>(this) {
                override fun onSuccess(response: Response<DDBean<StepTzJlBean.Result>>?) {
                    if (Util.pdResponse(response)) {
                        val result = response?.body()?.result
                        if (result != null) {
                            showJlDialog(result)
                        }
                    }
                }
            }, SpUtil.get().token
        )
    }


    /**
     * A null entry leaves the screen unchanged, which covers data?.get returning null.
     */
    private fun refresh(d: StepTzBean.Result?) {
        if (d != null) {

            findViewById<TextView>(R.id.jl_tz_start_date_text).text = "开赛日:${d.matchStartTime}"
            findViewById<TextView>(R.id.top_bt_date_text).text = "${d.matchNumber}期   达标总奖池"
            findViewById<TextView>(R.id.tz_jc_num_text).text = d.matchJackpotGold.toString()
            findViewById<TextView>(R.id.tz_ybm_num_text).text = "已有${d.matchSignNumber}人报名"
            findViewById<TextView>(R.id.tz_mb_jl_text).text = "参赛满${d.matchSteps}步瓜分奖金"
            findViewById<TextView>(R.id.finish_step_all_text).text = "完成${d.matchSteps}步"
            findViewById<TextView>(R.id.tz_bm_but).text = "看视频报名 最低奖${d.matchMinBonus}金币"

            // After 3500 ms the sign-up label switches from the video text to the gold-cost text,
            // using the entry captured by this call.
            findViewById<TextView>(R.id.finish_step_all_text)?.postDelayed({
                findViewById<TextView>(R.id.tz_bm_but).text = "${d.matchSignGold}金币 立即报名"
            }, 3500)

            // Set anew on every refresh so the request uses the currently displayed entry's id.
            findViewById<View>(R.id.cs_jl_but).setOnClickListener {
                hisJl(d.id)
            }

            findViewById<TextView>(R.id.tz_bm_but)?.setOnClickListener {
                // A value of 1 shows a duplicate-signup toast without any request; any other value
                // posts the sign-up.
                if (d.isSignUp() == 1) {
                    showToast("重复报名!")
                } else {
                    bm(d.id, 1)
                }
            }
        }
    }


}
