/*
 * Robolectric tests of MainActivity and Util against the test server that ServerTest runs. They
 * cover tab switching, exiting on a second back press, fetching and storing the user, turning step
 * counter readings into today's steps that are uploaded and stored, and getTodayStep's daily zero.
 * Each test waits with await, which idles the main looper so that the HTTP answers posted there
 * are delivered.
 */
package com.xy.ddzq

import android.Manifest
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.TextView
import com.lzy.okgo.model.Response
import com.xy.ddzq.bean.DDBean
import com.xy.ddzq.bean.UserDataBean
import com.xy.ddzq.fragment.HomeFragment
import com.xy.ddzq.fragment.MeFragment
import com.xy.ddzq.fragment.ZqFragment
import com.xy.ddzq.utils.SpUtil
import com.xy.ddzq.utils.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.SensorEventBuilder

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ServerTest() {
    /**
     * setup() takes the activity through create, start, resume and visible before returning the
     * controller.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * The fragment now in mContainerView, the page the tabs swap.
     */
    private fun shown(a: MainActivity) = a.supportFragmentManager.findFragmentById(R.id.mContainerView)

    @Test
    fun appStartSetsContextAndWeChatApi() {
        assertSame(RuntimeEnvironment.getApplication(), DdZqApp.appContext)
        assertNotNull(DdZqApp.api)
    }

    @Test
    fun tabsSwapPagesAndLongPressShowsNothing() {
        val a = start().get()
        assertTrue(shown(a) is HomeFragment)
        a.findViewById<View>(R.id.main2).performClick()
        assertTrue(shown(a) is ZqFragment)
        a.setBotIndex(2)
        assertTrue(shown(a) is MeFragment)
        a.setBotIndex(3)
        assertTrue(shown(a) is MeFragment)
        val home = a.findViewById<View>(R.id.home)
        // onLongClick returning true means the long press is consumed, so nothing further is shown
        // for it.
        assertTrue(shadowOf(home).onLongClickListener.onLongClick(home))
    }

    @Test
    fun secondBackPressExits() {
        val a = start().get()
        a.onBackPressed()
        assertEquals("再次操作即可退出!", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun resumeFetchesAndStoresUser() {
        // Uses the same token as the upload, so the server's user for this token already holds 321
        // steps when the activity asks for it.
        SpUtil.get().token = "u6"
        upload("u6", 321)
        val a = start().get()
        await { SpUtil.get().user != null }
        assertEquals(321, SpUtil.get().user!!.userTodaySteps)
        // The server sets imageUrl on the user answer to its own url plus /avatar.png.
        assertEquals("${server.url}/avatar.png", MainActivity.imageUrl)
        assertEquals("今日步数:321", a.findViewById<TextView>(R.id.home_step_text).text.toString())
    }

    @Test
    fun pdResponseShowsServerMsgOnFailedCode() {
        // A code of 500 toasts the server's msg, a null body falls back to the default toast text,
        // and only a code of 200 returns true.
        assertFalse(Util.pdResponse(Response(DDBean<Any>(500, "余额不足"))))
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast())
        assertFalse(Util.pdResponse<Any>(Response(null)))
        assertTrue(Util.pdResponse(Response(DDBean<Any>(200))))
    }

    @Test
    fun stepCounterGivesTodayStepsThatAreUploadedAndStored() {
        val app = RuntimeEnvironment.getApplication()
        // The permission is granted before start, so the activity can register its sensor
        // listeners on the first resume.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        val counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR))
        sensors.addSensor(counter)
        // A null date makes 1000 the day's zero and stores today's date, so the later reading of
        // 1050 gives 1050 - 1000 = 50 steps today.
        Util.getTodayStep(null, 1000)
        val c = start()
        await { SpUtil.get().user != null }
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(floatArrayOf(1050f)).build())
        await { SpUtil.get().user!!.userTodaySteps == 50 }
        // Pausing must drop the listeners. The user is then reset to 0 steps, so the last await
        // only passes once the 50 steps come back into the stored user after resume.
        c.pause()
        assertTrue(sensors.listeners.isEmpty())
        SpUtil.get().user = UserDataBean.Result()
        c.resume()
        assertFalse(sensors.listeners.isEmpty())
        await { SpUtil.get().user!!.userTodaySteps == 50 }
    }

    @Test
    fun sensorsRegisterWhenGrantedOnALaterResume() {
        val app = RuntimeEnvironment.getApplication()
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER))
        val c = start()
        // The permission is granted only after the first resume, so the listeners can only come
        // from the second resume.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        c.pause().resume()
        assertFalse(sensors.listeners.isEmpty())
    }

    @Test
    fun todayStepCountsFromTheDaysZero() {
        // With an old date, 500 becomes the zero and the result is 0. Then 620 gives 620 - 500 =
        // 120. A reading of 30 is below the zero of 500, as after a reboot, so 30 becomes the zero
        // and the result is 0. After that, 40 gives 40 - 30 = 10.
        assertEquals(0, Util.getTodayStep("2000-01-01", 500))
        val today = SpUtil.get().refreshStepDate
        assertEquals(120, Util.getTodayStep(today, 620))
        assertEquals(0, Util.getTodayStep(today, 30))
        assertEquals(10, Util.getTodayStep(today, 40))
    }
}
