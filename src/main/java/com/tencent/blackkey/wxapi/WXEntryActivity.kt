/*
 * Entry activity that hands each incoming intent, with itself as the event handler, to the WxApi
 * from SnsApiManager. It finishes once a request is handled or an auth or send-message response is
 * forwarded. Any other outcome leaves it open. Exceptions in intent and response handling are
 * logged, not rethrown.
 */
package com.tencent.blackkey.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tencent.blackkey.backend.adapters.SnsApiManager
import com.tencent.blackkey.backend.adapters.wechat.WxApi
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.component.logger.L
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * Receives WeChat SDK callbacks and forwards them to the app's WeChat API wrapper.
 */
class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    /**
     * Looked up through FrameworkRuntime on every access instead of being stored in a field.
     */
    private val wxApi: WxApi
        get() = FrameworkRuntime.get(this).getManager(SnsApiManager::class.java).wxApi

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            L.debug("WXEntryActivity", "onCreate")
            super.onCreate(savedInstanceState)
            // A failure here is only logged, so this path does not finish the activity.
            wxApi.handleIntent(intent, this)
        } catch (e: Exception) {
            L.error("WXEntryActivity", "onCreate", e)
        }
    }

    override fun onNewIntent(intent: Intent) {
        try {
            L.debug("WXEntryActivity", "onNewIntent")
            super.onNewIntent(intent)
            wxApi.handleIntent(intent, this)
        } catch (e: Exception) {
            L.error("WXEntryActivity", "onNewIntent", e)
        }
    }

    override fun onReq(req: BaseReq) {
        L.debug("WXEntryActivity", "[onReq] req=%s", req)
        // handleReq reports whether it consumed the request. An unhandled request only logs a
        // warning and keeps the activity open.
        if (wxApi.handleReq(this, req)) {
            finish()
        } else {
            L.warn("WXEntryActivity", "[onReq] req has not been handle")
        }
    }

    override fun onResp(resp: BaseResp) {
        try {
            L.debug("WXEntryActivity", "[onResp] resp=%s", resp)
            // Response types other than these two fall through without calling finish().
            when (resp.type) {
                ConstantsAPI.COMMAND_SENDAUTH -> {
                    wxApi.handleAuthResp(resp as SendAuth.Resp)
                    finish()
                }
                ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                    wxApi.handleMessageResp(resp as SendMessageToWX.Resp)
                    finish()
                }
            }
        } catch (e: Exception) {
            L.error("WXEntryActivity", "onResp", e)
        }
    }

    companion object
}
