package com.tencent.blackkey.backend.adapters.ipc

import android.app.Notification
import android.app.Service
import androidx.core.app.NotificationCompat
import com.tencent.blackkey.common.frameworks.moduler.Import

/**
 * What MusicIPCService needs from the app: the notification it shows when a media button starts
 * it in the foreground.
 */
@Import(defaultImpl = DefaultMusicIPCServiceConfig::class)
interface MusicIPCServiceConfig {
    fun notificationFactory(): MusicIPCService.NotificationFactory
}

/**
 * A plain ongoing notification titled with the app's name, until the player's own notification
 * replaces it.
 */
class DefaultMusicIPCServiceConfig : MusicIPCServiceConfig {
    override fun notificationFactory(): MusicIPCService.NotificationFactory = object : MusicIPCService.NotificationFactory {
        override fun createNotification(service: Service, channelId: String): Notification =
                NotificationCompat.Builder(service, channelId)
                        .setSmallIcon(android.R.drawable.ic_media_play)
                        .setContentTitle(service.applicationInfo.loadLabel(service.packageManager))
                        .setOngoing(true)
                        .build()
    }
}
