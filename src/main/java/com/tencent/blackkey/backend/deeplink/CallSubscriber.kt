/*
 * Bridges a deep-link dispatch into an RxJava Single. Subscribing dispatches the scheme under the
 * scope's id, and the plugin result unregisters the scope and completes the Single. The scope must
 * already be registered with RuntimeScopeManager, as DeepLinkManager.call does, because the result
 * handler unregisters it.
 */
package com.tencent.blackkey.backend.deeplink

import com.tencent.blackkey.backend.api.runtime.RuntimeScope
import com.tencent.blackkey.backend.api.runtime.RuntimeScopeManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.component.logger.L
import com.tencent.xrouter.callback.PluginCallback
import com.tencent.xrouter.callback.PluginResultListener

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal class CallSubscriber(
    private val scheme: DeepLinkScheme,
    private val scope: RuntimeScope
) : SingleOnSubscribe<Boolean> {
    override fun subscribe(emitter: SingleEmitter<Boolean>) {
        // Dispatch runs once per subscription, so a Single that is never subscribed never
        // dispatches and leaves its scope registered.
        scheme.dispatch(scope.id, PluginCallback(object : PluginResultListener {
            override fun onResult(id: String?, name: String, result: String) {
                L.info(DeepLinkManager.TAG, "[call] result: $result")
                BaseContext.get().getManager(RuntimeScopeManager::class.java).unregister(scope)
                emitter.onSuccess(true)
            }
        }))
    }
}
