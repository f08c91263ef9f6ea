package com.xy.ddzq.utils

import android.content.Context
import com.google.gson.Gson
import com.xy.ddzq.DdZqApp
import com.xy.ddzq.bean.UserDataBean

/**
 * What the app keeps between runs, in SharedPreferences; the user as JSON.
 */
class SpUtil private constructor() {
    companion object {
        private val instance = SpUtil()
        fun get() = instance
    }

    private val sp get() = DdZqApp.appContext.getSharedPreferences("ddzq", Context.MODE_PRIVATE)

    var user: UserDataBean.Result?
        get() = Gson().fromJson(sp.getString("user", null), UserDataBean.Result::class.java)
        set(value) = sp.edit().putString("user", Gson().toJson(value)).apply()

    var token: String
        get() = sp.getString("token", "")!!
        set(value) = sp.edit().putString("token", value).apply()

    // The day today's steps count from, and the step counter's value when it began.
    var refreshStepDate: String?
        get() = sp.getString("refreshStepDate", null)
        set(value) = sp.edit().putString("refreshStepDate", value).apply()

    var zeroStep: Int
        get() = sp.getInt("zeroStep", 0)
        set(value) = sp.edit().putInt("zeroStep", value).apply()
}
