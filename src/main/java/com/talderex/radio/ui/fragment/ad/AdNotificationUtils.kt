/*
 * Shows one status notification per ad download on a dedicated channel and moves it through start,
 * progress and the end states: downloaded, ready to open, failed and cancelled. Each public
 * function gets a fresh builder from createBuilder, which registers the channel and applies shared
 * defaults, then sets a title built by getTitle and posts it under an id. Posting again under the
 * same id replaces the earlier notification, so callers must keep one id per download; the two
 * completion functions take it from downloadData.notifiId. The end states clear the ongoing flag
 * and remove the progress bar, and only the completion ones attach a tap action.
 */
package com.talderex.radio.ui.fragment.ad

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.talderex.frodo.utils.IOUtils
import com.talderex.frodo.utils.LogUtils
import com.talderex.radio.R

/**
 * Shared by the channel registration and every builder, so every notification here lands in the
 * same channel.
 */
private const val AD_CHANNEL_ID = "com.talderex.frodo.ad.download"

/**
 * Request code of the install-prompt PendingIntent in completeDownload; using a code distinct from
 * the open-app one keeps the two PendingIntents from matching each other.
 */
const val REQEUST_APK_INSTALL_GRANT = 1316

const val REQUEST_APK_INSTALL = 1317

const val REQUEST_APK_OPEN = 1318

/**
 * Runs before every notification is built; registering an existing id again only updates its name
 * and description, so repeated calls keep the first importance.
 */
private fun createNotificationChannel(context: Context) {
    if (Build.VERSION.SDK_INT >= 26) {
        // Notification channels only exist on API 26+
        val name = context.getString(R.string.ad_noti_channel_name)
        val description = context.getString(R.string.ad_noti_channel_description)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(AD_CHANNEL_ID, name, importance)
        channel.description = description
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }
}

/**
 * The defaults are ongoing and not auto-cancelled, so an in-progress download cannot be swiped
 * away; only-alert-once keeps frequent progress reposts under the same id from sounding again.
 * Lights blink green, one second on and three seconds off.
 */
private fun createBuilder(ctx: Context): NotificationCompat.Builder {
    createNotificationChannel(ctx)
    val builder = NotificationCompat.Builder(ctx, AD_CHANNEL_ID)
    builder.setLights(ctx.resources.getColor(R.color.douban_green), 1000, 3000)
    builder.setOnlyAlertOnce(true)
    builder.setAutoCancel(false)
    builder.setOngoing(true)
    builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
    return builder
}

/**
 * Starts a determinate bar at 0 of 100; updateDownload later replaces it under the same id.
 */
fun initDownload(ctx: Context, id: Int, downloadInfo: DownloadInfo) {
    val builder = createBuilder(ctx)
    val notificationManager = NotificationManagerCompat.from(ctx)
    val title = getTitle(ctx.getString(R.string.feed_ad_start_download), downloadInfo.appName)
    builder.setContentTitle(title)
    builder.setProgress(100, 0, false)
    notificationManager.notify(id, builder.build())
}

fun updateDownload(ctx: Context, id: Int, downloadInfo: DownloadInfo) {
    val builder = createBuilder(ctx)
    val notificationManager = NotificationManagerCompat.from(ctx)
    // Multiplies before dividing in Long arithmetic so that integer division does not truncate to
    // 0, for example 3,500,000 of 10,000,000 bytes gives 35. A zero or negative apkSize yields 0
    // instead of dividing by zero.
    var progress = if (downloadInfo.apkSize > 0) downloadInfo.downloadSize * 100 / downloadInfo.apkSize else 0L
    // Caps the value when more bytes arrive than the expected size, for example 12 of 10 gives
    // 120, which becomes 100.
    progress = Math.min(progress, 100)
    val text = ctx.getString(R.string.ad_noti_download_prorgerss,
        IOUtils.readableByteCount(downloadInfo.downloadSize, true),
        IOUtils.readableByteCount(downloadInfo.apkSize, true))
    val title = getTitle(ctx.getString(R.string.ad_noti_download_title), downloadInfo.appName)
    builder.setProgress(100, progress.toInt(), false)
        .setContentTitle(title)
        .setContentText(text)
    notificationManager.notify(id, builder.build())
}

/**
 * Joins the app name after a full-width colon, so "Done" and "Foo" give "Done：Foo". A null or
 * empty name leaves the title unchanged.
 */
private fun getTitle(title: String, appName: String?): String {
    return if (!TextUtils.isEmpty(appName)) {
        "$title：$appName"
    } else {
        title
    }
}

/**
 * Posted under downloadData.notifiId and not under a passed id. Auto-cancel stays off, so tapping
 * the install prompt leaves the notification in place, and the zero-max progress call removes the
 * bar.
 */
fun completeDownload(ctx: Context, downloadData: AdDownloadData) {
    val builder = createBuilder(ctx)
    builder.setOngoing(false)
    val notificationManager = NotificationManagerCompat.from(ctx)
    val title = getTitle(ctx.getString(R.string.feed_ad_download_success), downloadData.downloadInfo.appName)
    builder.setContentTitle(title).setProgress(0, 0, false)
    builder.setContentIntent(PendingIntent.getActivity(ctx,
        REQEUST_APK_INSTALL_GRANT,
        AdDownloadManager.getRequestInstallApkIntent(
            ctx,
            downloadData), 0))
    notificationManager.notify(downloadData.notifiId, builder.build())
}

fun completeInstallDownload(ctx: Context, downloadData: AdDownloadData) {
    // Without a package name no launch intent can be looked up, so the existing notification stays
    // unchanged.
    if (TextUtils.isEmpty(downloadData.downloadInfo.packageName)) {
        return
    }

    // Null when the package is not installed or has no launcher activity, and in that case the
    // earlier notification is left as it was.
    val openIntent = ctx.packageManager.getLaunchIntentForPackage(downloadData.downloadInfo.packageName)
    if (openIntent == null) {
        LogUtils.d("FeedAd", "cannot find launch intent, package=${downloadData.downloadInfo.packageName}")
        return
    }
    // Unlike the other end states this one auto-cancels, so tapping it to open the app also
    // dismisses it.
    val builder = createBuilder(ctx).setOngoing(false).setAutoCancel(true)
    val notificationManager = NotificationManagerCompat.from(ctx)
    val title = getTitle(ctx.getString(R.string.feed_ad_download_open), downloadData.downloadInfo.appName)
    builder.setContentTitle(title).setProgress(0, 0, false)
    builder.setContentIntent(PendingIntent.getActivity(ctx, REQUEST_APK_OPEN, openIntent, 0))
    notificationManager.notify(downloadData.notifiId, builder.build())
}

/**
 * Replaces the progress notification under the same id with a failure title, no bar and no tap
 * action.
 */
fun failedDownload(ctx: Context, id: Int, downloadInfo: DownloadInfo) {
    val builder = createBuilder(ctx)
    builder.setOngoing(false)
    val notificationManager = NotificationManagerCompat.from(ctx)
    val title = getTitle(ctx.getString(R.string.feed_ad_download_failed), downloadInfo.appName)
    builder.setContentTitle(title).setProgress(0, 0, false)
    notificationManager.notify(id, builder.build())
}

/**
 * Same shape as the failure case, differing only in the title text.
 */
fun cancelDownload(ctx: Context, id: Int, downloadInfo: DownloadInfo) {
    val builder = createBuilder(ctx)
    builder.setOngoing(false)
    val notificationManager = NotificationManagerCompat.from(ctx)
    val title = getTitle(ctx.getString(R.string.feed_ad_download_cancel_success), downloadInfo.appName)
    builder.setContentTitle(title).setProgress(0, 0, false)
    notificationManager.notify(id, builder.build())
}
