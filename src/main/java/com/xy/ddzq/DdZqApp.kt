/*
 * Application subclass that, at process start, keeps itself as a global Context and creates and
 * registers the shared WeChat API handle kept in companion fields.
 */
package com.xy.ddzq

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xy.wbbase.BaseApp

class DdZqApp: BaseApp() {
    companion object{
        lateinit var appContext: Context
        private const val wxAppId="YOUR_WX_APP_ID"
        var api: IWXAPI?=null
    }

    override fun onCreate() {
        super.onCreate()
        appContext=this
        api= WXAPIFactory.createWXAPI(appContext, wxAppId, false)
        api?.registerApp(wxAppId)
    }
}
