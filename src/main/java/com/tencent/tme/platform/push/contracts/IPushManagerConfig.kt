/*
 * Declares the app-supplied push configuration: notification channel and type, click handling,
 * notification customization, large-image loading, the open-push prompt, storage and target
 * matching. The @Import annotation names DefaultPushConfig as its defaultImpl. Three methods have
 * default bodies that leave their feature off unless an implementation overrides them.
 */
package com.tencent.tme.platform.push.contracts

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.annotation.MainThread
import androidx.core.app.NotificationCompat
import com.tencent.blackkey.common.frameworks.moduler.Import
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.data.storage.FileStorage
import com.tencent.tme.platform.push.impl.DefaultPushConfig
import io.reactivex.Single
import org.json.JSONObject

@Import(
    defaultImpl = DefaultPushConfig::class
)
interface IPushManagerConfig {
    // as notification channel id
    val pushNotificationChannelId: String

    // 通知类型
    val pushNotificationType: Int

    /**
     * Returns false unless overridden. It pairs with handlePushNotificationClickWithRawContent,
     * which receives the raw content string.
     */
    fun handlePushUseRawContent(): Boolean {
        return false
    }

    @MainThread
    fun handlePushNotificationClickWithRawContent(
        activity: Activity,
        pushId: Long,
        from: PushFrom,
        coldStart: Boolean,
        pushRecall: Uri,
        rawContent: String?
    ): Single<Boolean> {
        // By default this emits false at once and does not touch the activity, the URI or the raw
        // content.
        return Single.just(false)
    }

    /**
     * Every implementation must provide this raw-content-free click handler. It is expected on the
     * main thread because it receives a live Activity.
     */
    @MainThread
    fun handlePushNotificationClick(
        activity: Activity,
        pushId: Long,
        from: PushFrom,
        coldStart: Boolean,
        pushRecall: Uri
    ): Single<Boolean>

    fun customizePushNotification(context: Context, builder: NotificationCompat.Builder)

    fun loadNotificationLargeImage(context: Context, src: String): Single<Bitmap>

    fun showOpenPushDialog(applicationContext: Context, onShown: () -> Unit, ok: () -> Unit)

    fun getPushStorage(runtimeContext: RuntimeContext): FileStorage

    /**
     * The result is a nullable Boolean, so an implementation can answer true, false or null. The
     * default returns null without reading any argument.
     */
    fun matchTarget(
        context: Context,
        targetUin: String,
        targetUid: String,
        matchField: Int,
        raw: JSONObject
    ): Boolean? {
        return null
    }
}
