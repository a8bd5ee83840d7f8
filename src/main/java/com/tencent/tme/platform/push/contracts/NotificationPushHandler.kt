/*
 * Each push goes through show(): it records Received, and unless the system already displayed it,
 * loads the optional large image, posts a notification keyed by the push id and records Displayed.
 * handle merges these into one Completable that completes once all pushes are done. Posted ids
 * collect in shown so that clear can cancel them together, and the config is looked up again from
 * the runtime on each read.
 */
package com.tencent.tme.platform.push.contracts

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.utils.Optional
import com.tencent.tme.platform.push.impl.NotificationPushHandleActivity
import com.tencent.tme.platform.push.impl.PushEvent
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Posts the pushes of the notification type (the config's pushNotificationType) as notifications;
 * a click opens NotificationPushHandleActivity with the push's raw content, which hands its uri to
 * PushManager.handlePushClick. Pushes the system has already displayed (OEM channels) are not
 * posted again.
 */
class NotificationPushHandler(private val context: Context) : IPushDataHandler {

    /** One notification push, as its content JSON gives it; parse() reads the uri. */
    class NotificationPushData {
        var pushId: Long = 0L
        var title: String? = null
        var content: String? = null
        var image: String? = null
        var url: String? = null

        @Transient
        var from: PushFrom = PushFrom.WNS

        @Transient
        var coldStart: Boolean = false

        @Transient
        var rawJson: String? = null

        @Transient
        lateinit var uri: Uri

        fun parse() {
            // A null url throws IllegalArgumentException naming the push id; Uri.parse itself does
            // not validate.
            uri = Uri.parse(requireNotNull(url) { "push $pushId has no url" })
        }
    }

    /**
     * Looked up on every read, so acceptType and the channel id follow the runtime's current
     * binding.
     */
    private val config: IPushManagerConfig
        get() = FrameworkRuntime.from(context).getConfig(IPushManagerConfig::class.java)

    /** The ids of the notifications posted, for clear. */
    private val shown = HashSet<Int>()

    override val acceptType: Int
        get() = config.pushNotificationType

    /**
     * Image failures become no image, so one push's bad image does not fail the merged
     * Completable.
     */
    override fun handle(context: Context, dataList: List<PushData>): Completable =
            Completable.merge(dataList.map { show(context, ParseNotificationPushData(acceptType, it), it.hasDisplay) })

    private fun show(context: Context, data: NotificationPushData, hasDisplay: Boolean): Completable {
        val tracker = FrameworkRuntime.from(context).tracker
        tracker.track(PushEvent(data.pushId, PushEvent.Action.Received, data.coldStart, data.from))
        if (hasDisplay) {
            return Completable.complete()
        }
        // A null or empty image skips the load; a load error is logged through
        // IgnoreNotificationError and replaced by an empty Optional.
        val image: Single<Optional<Bitmap>> = data.image.let {
            if (it.isNullOrEmpty()) Single.just(Optional.empty())
            else config.loadNotificationLargeImage(context, it).map(NotificationBitmapMapper)
                    .doOnError(IgnoreNotificationError).onErrorReturnItem(Optional.empty())
        }
        return image.doOnSuccess { bitmap ->
            val id = data.pushId.toInt()
            val intent = Intent(context, NotificationPushHandleActivity::class.java)
                    .putExtra("key_push_push_from", data.from.ordinal)
                    .putExtra("key_push_cold_start", data.coldStart)
                    .putExtra("key_push_raw_content", data.rawJson)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The id is also the PendingIntent request code, so each push keeps its own extras;
            // FLAG_UPDATE_CURRENT refreshes them when an id repeats.
            val builder = NotificationCompat.Builder(context, config.pushNotificationChannelId)
                    .setSmallIcon(context.applicationInfo.icon)
                    .setContentTitle(data.title)
                    .setContentText(data.content)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, id, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            bitmap.get()?.let { builder.setLargeIcon(it) }
            // Runs after the defaults, so the config can override any of them before build.
            config.customizePushNotification(context, builder)
            NotificationManagerCompat.from(context).notify(TAG, id, builder.build())
            // shown is locked because show completes on the image's thread while clear may run on
            // another.
            synchronized(shown) { shown.add(id) }
            tracker.track(PushEvent(data.pushId, PushEvent.Action.Displayed, data.coldStart, data.from))
            L.info(TAG, "[show] ${data.pushId}: ${data.title}")
        }.ignoreElement()
    }

    override fun clear(pid: String): Completable = Completable.fromAction {
        // Copies and empties the set under the lock, then cancels outside it, so a push shown
        // meanwhile is tracked for the next clear.
        val ids = synchronized(shown) { ArrayList(shown).also { shown.clear() } }
        ids.forEach { NotificationManagerCompat.from(context).cancel(TAG, it) }
    }

    companion object {
        private const val TAG = "NotificationPushHandler"
    }
}
