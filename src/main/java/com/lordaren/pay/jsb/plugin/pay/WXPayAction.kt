package com.lordaren.pay.jsb.plugin.pay

import android.content.Context
import android.view.View

import androidx.annotation.Keep

import com.tencent.jsengine.core.ActionParser
import com.tencent.jsengine.request.PathNode
import com.tencent.jsengine.request.RequestInfo
import com.tencent.jsengine.runtime.BaseEngineRuntime

import com.lordaren.pay.PayLog
import com.lordaren.pay.wechat.Payment
import com.lordaren.pay.wechat.WechatPayEvent
import com.lordaren.pay.wechat.WechatPayInfo
import com.lordaren.pay.wechat.WechatPayListener
import com.lordaren.pay.wechat.WechatPayManager

/**
 * WxPay action. It takes responsibility for wx payment in web
 */

@Keep
class WXPayAction(runtimeBase: BaseEngineRuntime<out View>) : ActionParser(
    runtimeBase
), WechatPayListener {

    /**
     * Registers on creation so that payment results come back through onWechatPayEvent.
     */
    init {
        PayLog.info(TAG, "WxPay action init")
        WechatPayManager.register(this)
    }

    private val mOrder = HashMap<String, String>()

    override fun onParseRequest(node: PathNode, request: RequestInfo): Boolean {
        val paths = request.values
        // Only the first request parameter goes to the payment, passed as its string form.
        val params = paths?.get(0)
        val curPath = node.peekCurrentPath()
        PayLog.info(TAG, "curPath:$curPath params:$params")
        val context: Context? = engineRuntime.context

        var pay: Payment? = null
        if (context != null) {
            pay = WechatPayManager.getPayment(context)
        }
        // A missing context and an unavailable payment both report PAY_PAY_NOT_SUPPORT to the JS
        // caller.
        if(pay == null) {
            PayLog.error(TAG, "Unsupported payment!")
            jsCaller.callback(false, Payment.ResultCode.toResponse(Payment.ResultCode.PAY_PAY_NOT_SUPPORT))
            return false
        }

        val code = pay.init(context)
        if (Payment.ResultCode.OK != code) {
            PayLog.error(TAG, "Payment init failed!")
            jsCaller.callback(false, Payment.ResultCode.toResponse(code))
            return false
        }

        // On acceptance the order id is kept until its result event arrives. The JS callback is
        // then sent from onWechatPayEvent, not here; a rejected request is answered at once.
        val reqPair = pay.pay(params.toString())
        if (reqPair.first) {
            val payOrder = reqPair.second
            if (payOrder is WechatPayInfo) {
                val orderKey = payOrder.orderId
                mOrder[orderKey] = orderKey
            }
            return false
        }

        jsCaller.callback(false, null)
        return true
    }

    /**
     * Answers its JS only for an order this action issued, and drops the order whatever the
     * outcome. An unknown id leaves the map unchanged.
     */
    override fun onWechatPayEvent(event: WechatPayEvent) {
        PayLog.info(TAG, "WechatPay event: $event")
        if (mOrder.containsKey(event.orderId)) jsCaller.callbackEvent(event.isSuccess, event.code, event.message)
        val orderId = event.orderId
        mOrder.remove(orderId)
    }

    companion object {
        const val TAG = "WXPayAction"
    }
}
