package com.tencent.blackkey.backend.adapters.push

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import com.tencent.tme.platform.intenthandler.contracts.IntentHandlerHub
import com.tencent.tme.platform.push.contracts.PushFrom
import com.tencent.tme.platform.push.impl.DefaultPushConfig
import io.reactivex.Single

/**
 * The app's IPushManagerConfig (see ModularConfigMapping): a notification click hands the push's
 * raw content on with its uri, as "key_push_raw_content", which BKIntentHandler reads for the
 * deep link. The handing screen finishes once the hub answers, as DispatcherActivity does: at once
 * when unhandled, after three seconds when handled.
 */
class PushManagerAdapter : DefaultPushConfig() {

    override fun handlePushUseRawContent(): Boolean = true

    override fun handlePushNotificationClickWithRawContent(
        activity: Activity,
        pushId: Long,
        from: PushFrom,
        coldStart: Boolean,
        pushRecall: Uri,
        rawContent: String?
    ): Single<Boolean> {
        val hub = IntentHandlerHub(activity).apply {
            injectHandlers()
        }
        return hub.handle(Intent(Intent.ACTION_VIEW).also {
            it.data = pushRecall
            it.putExtra("key_push_raw_content", rawContent)
        }).doFinally {
            hub.destroyHandlers()
        }.doOnSuccess {
            if (!it) {
                activity.finish()
            } else {
                Handler(activity.mainLooper).postDelayed({
                    activity.finish()
                }, 3000L)
            }
        }
    }
}
