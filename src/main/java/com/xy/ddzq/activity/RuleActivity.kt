/*
 * Fetches the rule text for the intent's "type" extra and shows it in rule_text. BaseActivity's
 * onCreate sets the layout and then calls initData, so the request starts when the activity is
 * created, runs under a loading dialog and sends the stored token as its header.
 */
package com.xy.ddzq.activity

import android.view.View
import android.widget.TextView
import com.lzy.okgo.model.Response
import com.xy.ddzq.R
import com.xy.ddzq.bean.DDBean
import com.xy.ddzq.http.Api
import com.xy.ddzq.utils.SpUtil
import com.xy.ddzq.utils.Util
import com.xy.wbbase.base.BaseActivity
import com.xy.wbbase.http.HttpUtil
import com.xy.wbbase.http.SingleMap
import com.xy.wbbase.http.callback.DialogCallback

/**
 * Shows the server's rule text of the intent's "type".
 */
class RuleActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_rule
    }

    override fun initView() {
    }

    override fun initData() {
        val params = SingleMap.get()
        // An intent without "type" sends "0".
        params["type"] = intent.getIntExtra("type", 0).toString()
        HttpUtil.get(this, Api.RULE, params,
            object : DialogCallback<DDBean<String>>(this) {
                override fun onSuccess(response: Response<DDBean<String>>?) {
                    // On a non-200 code or a null body, pdResponse has already toasted the reason,
                    // and the text is left as the layout has it.
                    if (Util.pdResponse(response)) {
                        findViewById<TextView>(R.id.rule_text).text = response?.body()?.result
                    }
                }
            }, SpUtil.get().token
        )
    }

    override fun onClick(v: View?) {
    }
}
