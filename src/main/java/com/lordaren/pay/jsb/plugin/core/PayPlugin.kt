/*
 * Exposes payment to the JS engine as a plugin that routes its child calls by name.
 */
package com.lordaren.pay.jsb.plugin.core

import android.view.View

import androidx.annotation.Keep

import com.tencent.jsengine.core.BaseBridgeParser
import com.tencent.jsengine.core.PluginParser
import com.tencent.jsengine.runtime.BaseEngineRuntime
import com.lordaren.pay.jsb.plugin.pay.WXPayAction

/**
 * This is a js plugin, which is responsible for payment.
 */
@Keep
class PayPlugin(runtimeBase: BaseEngineRuntime<out View>) : PluginParser(
    runtimeBase
) {

    /**
     * Only the key wxPay resolves, and it maps to WXPayAction's class rather than an instance.
     */
    override fun childrenParserMapping(): Map<String, Class<out BaseBridgeParser>> {
        return hashMapOf("wxPay" to WXPayAction::class.java)
    }
}
