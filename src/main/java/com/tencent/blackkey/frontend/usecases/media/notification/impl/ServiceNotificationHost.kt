/*
 * Keeps the play service in the foreground while a notification is shown. The first show starts
 * the foreground with it, later ones replace it through the notification manager under the same
 * id, and hide leaves the foreground and removes it. The foreground flag records which of the two
 * calls the next show needs.
 */
package com.tencent.blackkey.frontend.usecases.media.notification.impl

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Build
import com.talderex.radio.R
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext

/**
 * Shows the play notification as the play service's foreground notification, under the id that the service goes
 * to the foreground with (one notification), and takes it away.
 */
class ServiceNotificationHost(private val runtime: RuntimeContext, private val service: Service) {
    /**
     * A resource id serves as a fixed int, so startForeground and notify address the same
     * notification.
     */
    private val notificationId = R.id.notification_media_play

    private var foreground = false

    fun show(notification: Notification) {
        ensureChannel()
        if (foreground) {
            (service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .notify(notificationId, notification)
        } else {
            service.startForeground(notificationId, notification)
            foreground = true
        }
    }

    fun hide() {
        service.stopForeground(true)
        // Reset so the next show calls startForeground again.
        foreground = false
    }

    private fun ensureChannel() {
        // Channels exist from Android 8.0, where a notification on a missing channel is not shown.
        // The channel is therefore created when first needed, at low importance so it makes no
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = runtime.rootContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (manager.getNotificationChannel(NotificationRenderer.CHANNEL_ID) == null) {
                val channel = NotificationChannel(NotificationRenderer.CHANNEL_ID, "播放控制", NotificationManager.IMPORTANCE_LOW)
                channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                manager.createNotificationChannel(channel)
            }
        }
    }
}
