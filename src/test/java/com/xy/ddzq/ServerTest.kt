package com.xy.ddzq

import android.os.Looper
import com.xy.ddzq.http.Api
import com.xy.wbbase.util.LiveDataBus
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/**
 * Runs the stand-in server for each test and waits on the main looper for the app's answers.
 */
abstract class ServerTest {
    lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer(0)
        Api.HOST = server.url
        // A step set by an earlier test is not uploaded again.
        LiveDataBus.get().with("updateStep").value = null
    }

    @After
    fun stopServer() = server.stop()

    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    // Uploads steps for token straight to the server, as the user's other phone would.
    fun upload(token: String, steps: Int) {
        OkHttpClient().newCall(Request.Builder().url(Api.UPLOAD_STEP_NUM).header("token", token)
            .post(FormBody.Builder().add("steps", "$steps").build()).build()).execute().close()
    }
}
