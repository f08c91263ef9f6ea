package com.xy.wbbase.http.callback

import android.app.Activity
import android.app.ProgressDialog

/**
 * A JsonCallback that shows a loading dialog on activity while the request runs.
 */
abstract class DialogCallback<T>(activity: Activity) : JsonCallback<T>() {
    private val dialog = ProgressDialog(activity).apply { setMessage("加载中...") }

    override fun onStart() = dialog.show()

    override fun onFinish() = dialog.dismiss()
}
