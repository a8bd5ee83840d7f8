/*
 * Pairs each request sent to the chat app with its response through a transaction string that keys
 * a callback in a concurrent map. send and auth store the callback before sendReq, so an answer
 * arriving at once finds it. If sendReq returns false, they remove it and call it directly with
 * ERR_SENT_FAILED. Answers come back through handleIntent and the entry activities to
 * handleAuthResp or handleMessageResp, and then to deliver. deliver removes the entry, so each
 * callback runs at most once.
 */
package com.tencent.blackkey.backend.adapters.wechat

import android.app.Activity
import android.content.Intent
import com.tencent.blackkey.backend.frameworks.login.error.LoginError
import com.tencent.blackkey.backend.frameworks.login.error.LoginStep
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Single
import java.util.concurrent.ConcurrentHashMap

/**
 * Both names denote the same class.
 */
typealias WechatApi = WxApi

/**
 * The app's link to the chat app: sends requests to it and hands each response that comes back through
 * the entry activities to the callback of the request with the same transaction.
 */
class WxApi(private val context: RuntimeContext, appId: String) {

    /**
     * The app is registered with appId as soon as the API object is made, before any request is
     * sent.
     */
    private val api: IWXAPI = WXAPIFactory.createWXAPI(context.rootContext, appId, true).also {
        it.registerApp(appId)
    }

    /**
     * Keyed by transaction; the concurrent map lets callbacks be stored and delivered from
     * different threads without extra locking.
     */
    private val callbacks = ConcurrentHashMap<String, (BaseResp) -> Unit>()

    fun api(): IWXAPI? = api

    fun isInstalled(): Boolean = api.isWXAppInstalled

    fun send(req: SendMessageToWX.Req, callback: (SendMessageToWX.Resp) -> Unit) {
        if (req.transaction == null) {
            // Only set when the caller gave none, for example "send_<millis>_2" when two callbacks
            // are pending.
            req.transaction = "send_${System.currentTimeMillis()}_${callbacks.size}"
        }
        // The wrapper casts to SendMessageToWX.Resp, so this callback only accepts message
        // responses.
        callbacks[req.transaction] = { callback(it as SendMessageToWX.Resp) }
        if (!api.sendReq(req)) {
            callbacks.remove(req.transaction)
            // The failure response keeps the transaction, so the caller can match it to its
            // request.
            callback(SendMessageToWX.Resp().apply {
                transaction = req.transaction
                errCode = BaseResp.ErrCode.ERR_SENT_FAILED
                errStr = "sendReq failed"
            })
        }
    }

    /** Asks WeChat to sign in: the code it answers, or its error as a [LoginError]. */
    fun auth(): Single<String> = Single.create { emitter ->
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "login"
            transaction = "auth_${System.currentTimeMillis()}_${callbacks.size}"
        }
        // ERR_OK emits the auth code. Any other code fails the Single with a LoginError that
        // carries errCode, and errStr or "" when errStr is null.
        val answer: (BaseResp) -> Unit = { resp ->
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                emitter.onSuccess((resp as SendAuth.Resp).code)
            } else {
                emitter.onError(LoginError(LoginStep.STEP_UNKNOWN, resp.errCode, resp.errStr ?: ""))
            }
        }
        callbacks[req.transaction] = answer
        // On send failure the local answer is called directly, so the Single fails at once rather
        // than waiting for a response.
        if (!api.sendReq(req)) {
            callbacks.remove(req.transaction)
            answer(SendAuth.Resp().apply {
                errCode = BaseResp.ErrCode.ERR_SENT_FAILED
                errStr = "sendReq failed"
            })
        }
    }

    fun handleIntent(intent: Intent, handler: IWXAPIEventHandler): Boolean = api.handleIntent(intent, handler)

    /**
     * A message opened from the chat app brings the app to the front; other requests are not handled.
     */
    fun handleReq(activity: Activity, req: BaseReq): Boolean {
        // Any other request type returns false and starts nothing.
        if (req.type != ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && req.type != ConstantsAPI.COMMAND_LAUNCH_BY_WX) {
            return false
        }
        // Without a launch intent for this package nothing is started and false is returned.
        val launch = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return false
        activity.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }

    fun handleRequest(activity: Activity, req: BaseReq): Boolean = handleReq(activity, req)

    fun handleAuthResp(resp: SendAuth.Resp) {
        deliver(resp)
    }

    fun handleMessageResp(resp: SendMessageToWX.Resp) {
        deliver(resp)
    }

    private fun deliver(resp: BaseResp) {
        // remove both looks up and drops the callback in one step. A null, unknown or already
        // delivered transaction does nothing.
        resp.transaction?.let { callbacks.remove(it) }?.invoke(resp)
    }
}
