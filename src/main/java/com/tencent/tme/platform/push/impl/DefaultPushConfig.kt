/*
 * Default push settings for the push manager. Storage is the inner "push" location. Notification
 * clicks become an ACTION_VIEW intent handled by a short-lived IntentHandlerHub. Large images load
 * at 100x100 and fall back to the app icon. A push's target is matched by field code. The
 * open-push dialog is shown over the current activity. The class is open, so a subclass can
 * override any of these defaults.
 */
package com.tencent.tme.platform.push.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.frameworks.statistics.activity.foreground.CurrentActivity
import com.tencent.blackkey.common.frameworks.moduler.Implementation
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.frameworks.runtime.getRuntime
import com.tencent.blackkey.data.storage.FileStorage
import com.tencent.blackkey.data.storage.StorageLocation
import com.tencent.blackkey.media.image.loader.ImageLoader
import com.tencent.tme.platform.intenthandler.contracts.IntentHandlerHub
import com.tencent.tme.platform.push.contracts.IPushManagerConfig
import com.tencent.tme.platform.push.contracts.PushFrom
import com.tencent.tme.platform.ui_delegation.contracts.DialogCreators
import io.reactivex.Single
import org.json.JSONObject

@Implementation
open class DefaultPushConfig : IPushManagerConfig {
    override val pushNotificationType: Int
        get() = 1

    override fun getPushStorage(runtime: RuntimeContext): FileStorage {
        return runtime.storage[StorageLocation.INNER, "push"]
    }

    override fun handlePushNotificationClick(
        topActivity: Activity,
        pushId: Long,
        from: PushFrom,
        isForeground: Boolean,
        intentUri: Uri
    ): Single<Boolean> {
        // A fresh hub is built and handlers injected for each click, then torn down once the
        // handling Single ends.
        val it = IntentHandlerHub(topActivity).apply {
            injectHandlers()
        }

        return it.handle(Intent(Intent.ACTION_VIEW).also { i ->
            i.setData(intentUri)
        }).doFinally {
            // doFinally runs on success, error or disposal, so handlers are destroyed on every
            // outcome.
            it.destroyHandlers()
        }
    }

    override fun loadNotificationLargeImage(context: Context, url: String): Single<Bitmap> {
        return ImageLoader.load(context, url, RequestOptions().also { b ->
            b.error(context.packageManager.getApplicationIcon(context.applicationInfo))
            b.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            // Output is requested at 100 by 100 pixels, whatever the source size.
            b.override(100, 100)
        })
    }

    override fun matchTarget(context: Context, targetUin: String, targetUid: String, matchField: Int, raw: JSONObject): Boolean {
        // Code 1 matches only if targetUin is the logged-in user, 3 matches everyone, and 2 or any
        // other code never matches.
        return when (matchField) {
            1 -> context.getRuntime().getManager(UserManager::class.java).sameUser(targetUin)
            2 -> false
            3 -> true
            else -> false
        }
    }

    override fun showOpenPushDialog(applicationContext: Context, onShown: () -> Unit, ok: () -> Unit) {
        // With no current activity, no dialog is created and neither callback is invoked.
        CurrentActivity.get()?.let {
            DialogCreators.create(it) {
                it.title("开启推送通知")
                it.message("请开启应用的推送通知")
                it.positiveButton("马上开启") {
                    ok()
                }
                it.negativeButton("取消")
                // onShown is called when the dialog is dismissed, whichever button was used.
                it.dismiss {
                    onShown()
                }
            }
        }
    }

    override val pushNotificationChannelId: String
        get() = "push_notification"

    override fun customizePushNotification(context: Context, builder: NotificationCompat.Builder) {
    }
}
