/*
 * Each UpdateView callback rebuilds one notification under a fixed id, so later calls replace
 * earlier ones. Start and progress post an ongoing notification with a 0–100 bar, complete and
 * error post a dismissable one without a bar, and cancel removes it. A tap sends a broadcast
 * limited to this app's package.
 */
package com.tencent.blackkey.backend.update

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * Shows the download of a new version as a notification; a tap on it is broadcast as
 * UpdateManager.ACTION_DOWNLOAD_NOTIFICATION_CLICK (install when done, retry when failed).
 */
class UpdateViewImpl(private val context: Context) : UpdateView {

    private val manager = NotificationManagerCompat.from(context)

    private fun notify(text: String, progress: Int?, ongoing: Boolean) {
        // Notification channels exist only from API 26; creating one whose id already exists does
        // not add a second channel, so this can run on every update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(NotificationChannel(CHANNEL_ID, "更新", NotificationManager.IMPORTANCE_LOW))
        }
        // setPackage keeps the broadcast inside this app.
        val click = Intent(UpdateManager.ACTION_DOWNLOAD_NOTIFICATION_CLICK).setPackage(context.packageName)
        // FLAG_UPDATE_CURRENT updates an existing PendingIntent with request code 0;
        // FLAG_IMMUTABLE is added only from API 23, where it exists.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle("版本更新")
            .setContentText(text)
            .setOngoing(ongoing)
            .setAutoCancel(!ongoing)
            .setContentIntent(PendingIntent.getBroadcast(context, 0, click, flags))
        // A null progress leaves no bar; e.g. 42 fills 42 of 100.
        progress?.let { builder.setProgress(100, it, false) }
        try {
            manager.notify(NOTIFICATION_ID, builder.build())
        } catch (e: SecurityException) {
            // notifications not allowed: the download goes on without one
        }
    }

    override fun onDownloadStart() = notify("正在下载更新", 0, true)

    override fun onDownloadProgress(progress: Int) = notify("正在下载更新 $progress%", progress, true)

    override fun onDownloadComplete() = notify("下载完成，点击安装", null, false)

    override fun showError(message: String) = notify(message, null, false)

    /**
     * Uses the same id as every notify, so whichever state is showing is removed.
     */
    override fun onDownloadCancelled() = manager.cancel(NOTIFICATION_ID)

    companion object {
        private const val CHANNEL_ID = "update"
        private const val NOTIFICATION_ID = 0x7570
    }
}
