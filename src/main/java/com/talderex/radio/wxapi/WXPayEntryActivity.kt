/*
 * Receives WeChat SDK callbacks. On create or new intent, the intent goes to the WechatApi held by
 * SnsApiManager, and this activity is passed as the IWXAPIEventHandler. Pay responses become
 * WechatPayEvent and are posted on EventDispatcher. The activity finishes after any response and
 * after a handled request.
 */
package com.talderex.radio.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import app.events.bus.dispatch.EventDispatcher
import app.events.bus.model.WechatPayEvent
import com.tencent.blackkey.backend.adapters.SnsApiManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContexts
import com.tencent.blackkey.component.logger.L
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        private const val TAG = "WXPayEntryActivity"
    }

    /**
     * Looked up on every access. It throws if SnsApiManager.onCreate has not yet set its lateinit
     * wxApi.
     */
    private val wxApi get() = RuntimeContexts.from(this).getManager(SnsApiManager::class.java).wxApi

    override fun onCreate(savedInstanceState: Bundle?) {
        // Any exception from super.onCreate or handleIntent is logged and not rethrown, and finish
        // is not called on that path.
        try {
            L.debug(TAG, "onCreate")
            super.onCreate(savedInstanceState)
            wxApi.handleIntent(intent, this)
        } catch (e: Exception) {
            L.error(TAG, "onCreate", e)
        }
    }

    override fun onNewIntent(intent: Intent) {
        try {
            L.debug(TAG, "onNewIntent")
            super.onNewIntent(intent)
            wxApi.handleIntent(this.intent, this)
        } catch (e: Exception) {
            L.error(TAG, "onNewIntent", e)
        }
    }

    override fun onReq(req: BaseReq) {
        L.debug(TAG, "onReq with $req")
        // Finishes only when handleRequest reports the request as handled; otherwise the activity
        // stays and a warning is logged.
        if (wxApi.handleRequest(this, req)) {
            finish()
        } else {
            L.warn(TAG, "[onReq] req has not been handle")
        }
    }

    override fun onResp(resp: BaseResp) {
        try {
            L.debug(TAG, "onResp with $resp")
            // Only COMMAND_PAY_BY_WX responses produce an event; other response types skip
            // straight to finish.
            if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                val event = WechatPayEvent(resp)
                L.debug(TAG, "Wechat pay event: $event")
                EventDispatcher.post(event)
            }
            // Reached for every response type unless an earlier step throws, in which case the
            // exception is only logged.
            finish()
        } catch (e: Exception) {
            L.error(TAG, "onResp", e)
        }
    }
}
