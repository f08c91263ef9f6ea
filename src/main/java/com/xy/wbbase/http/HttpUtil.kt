package com.xy.wbbase.http

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.lzy.okgo.model.Response
import com.xy.wbbase.http.callback.JsonCallback
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Requests over OkHttp with the token in a "token" header. The answer is parsed with Gson into the
 * callback's type and handed to onSuccess on the main thread; a failed request or an answer that
 * doesn't parse gives a null body.
 */
object HttpUtil {
    private val client = OkHttpClient()
    private val main = Handler(Looper.getMainLooper())

    // params go in the query string.
    fun <T> get(activity: Activity, url: String, params: Map<String, String>, callback: JsonCallback<T>, token: String) {
        val builder = url.toHttpUrl().newBuilder()
        params.forEach { (k, v) -> builder.addQueryParameter(k, v) }
        send(activity, Request.Builder().url(builder.build()), callback, token)
    }

    // params go as a form.
    fun <T> post(activity: Activity, url: String, params: Map<String, String>, callback: JsonCallback<T>, token: String) {
        val form = FormBody.Builder()
        params.forEach { (k, v) -> form.add(k, v) }
        send(activity, Request.Builder().url(url).post(form.build()), callback, token)
    }

    private fun <T> send(activity: Activity, request: Request.Builder, callback: JsonCallback<T>, token: String) {
        callback.onStart()
        client.newCall(request.header("token", token).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = deliver(null)

            override fun onResponse(call: Call, response: okhttp3.Response) = deliver(response.body?.string())

            fun deliver(json: String?) {
                val body = try {
                    Gson().fromJson<T>(json, callback.type)
                } catch (e: JsonParseException) {
                    null
                }
                // Nothing is handed to an activity that is gone.
                main.post {
                    if (!activity.isDestroyed) {
                        callback.onSuccess(Response(body))
                        callback.onFinish()
                    }
                }
            }
        })
    }
}
