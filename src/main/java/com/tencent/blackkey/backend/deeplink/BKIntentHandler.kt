/*
 * Routes deep-link intents to DeepLinkManager with the intent-handler source. handle accepts only
 * hierarchical URIs with the current deep-link scheme and answers Single false for any other
 * intent. From an optional raw push JSON payload it also passes on the string fields whose keys
 * start with push_.
 */
package com.tencent.blackkey.backend.deeplink

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.gson.internal.LinkedTreeMap
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.component.logger.L
import com.tencent.qqmusiccommon.util.parser.JsonParser
import com.tencent.tme.platform.container.impl.DispatcherActivity
import com.tencent.tme.platform.inject.contracts.Injector
import com.tencent.tme.platform.intenthandler.contracts.IIntentHandlerInject
import io.reactivex.Single

@Injector
class BKIntentHandler : IIntentHandlerInject {

    companion object {
        const val TAG = "BKIntentHandler#push"
    }

    private fun handlePushData(rawContent: String): Map<String, String> {
        // 只要以 "push_" 开头的我们才采集
        val pushData = mutableMapOf<String, String>()
        try {
            // Only entries under the top-level aps object are read, so a missing aps, or one that
            // is not a map, yields an empty map.
            val map = JsonParser.parse(rawContent, LinkedTreeMap::class.java)?.get("aps") as? LinkedTreeMap<String, Any>
            map?.forEach {
                val (key, value) = it
                if (key.startsWith("push_") && value is String) {
                    pushData[key] = value
                }
            }
        } catch (e: Exception) {
            // Parse failures are logged and swallowed, and whatever was collected before the error
            // is still returned.
            L.error(TAG, "has error when handlePushData e: $e")
        }
        return pushData
    }


    override fun handle(activity: Activity, intent: Intent): Single<Boolean> {
        (activity as? DispatcherActivity)?.let {
            // 去掉延迟和转场动画
            it.handleSuccessDelayMs = 0
            it.pendingTransitionIn = 0
            it.pendingTransitionOut = 0
        }

        // Intents without data are declined, but the dispatcher settings above have already been
        // changed by then.
        val uri = intent.data ?: return Single.just(false)

        if (!(uri.isHierarchical) || uri.scheme != DeepLinkScheme.current.scheme) {
            return Single.just(false)
        }
        // Stays null when the extra is absent or empty, so the manager then receives no push map.
        var push: Map<String, String>? = null
        intent.getStringExtra("key_push_raw_content")?.let {
            if (it.isNotEmpty()) {
                L.info(TAG, "has pushRawContent: $it")
                push = handlePushData(it)
            }
        }

        // The manager's Single is returned as is.
        return BaseContext.get()
            .getManager(DeepLinkManager::class.java).handle(
                activity,
                uri,
                DeepLinkManager.HandleSource.INTENT_HANDLER,
                push
            )
    }

    override fun onInjected(context: Context) {
    }

    override fun onCreate(activity: Activity) {
    }

    override fun onDestroy() {
    }
}
