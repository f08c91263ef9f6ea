package com.xy.ddzq.utils

import android.widget.Toast
import com.lzy.okgo.model.Response
import com.xy.ddzq.DdZqApp
import com.xy.ddzq.bean.DDBean
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Util {
    /**
     * True for code 200; else shows the server's msg and returns false.
     */
    fun <T> pdResponse(response: Response<DDBean<T>>?): Boolean {
        val body = response?.body()
        if (body?.code == 200) {
            return true
        }
        Toast.makeText(DdZqApp.appContext, body?.msg ?: "网络请求失败!", Toast.LENGTH_SHORT).show()
        return false
    }

    /**
     * Today's steps from counter, the step counter's count since boot. The counter held when the
     * date last changed is today's zero; a new day, or a counter below that zero (a reboot),
     * makes the current counter the zero and stores today's date.
     */
    fun getTodayStep(date: String?, counter: Int): Int {
        val sp = SpUtil.get()
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        if (date != today || counter < sp.zeroStep) {
            sp.zeroStep = counter
            sp.refreshStepDate = today
        }
        return counter - sp.zeroStep
    }
}
