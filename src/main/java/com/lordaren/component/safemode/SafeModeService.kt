/*
 * Runs as a foreground service that shows an ongoing, low-importance notification while safe mode
 * is active, titled with wording from SceneTracker. onCreate starts a HandlerThread, puts a
 * Handler on its looper, then calls startForeground with the notification from createNotification.
 * onStartCommand copies a small icon resource and an app id from the starting intent into fields.
 * Binding is not supported.
 */
package com.lordaren.component.safemode

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Handler
import android.os.HandlerThread

import androidx.core.app.NotificationCompat

/**
 * 安全模式 Service
 */
class SafeModeService : Service() {

    /**
     * Small icon resource read from the start intent; 0 means the application icon is used
     * instead.
     */
    private var smallIcon = 0
    private var handler: Handler? = null
    private val handlerThread = HandlerThread("SafeModeService")
    /**
     * Only logs the finish; it takes no other action.
     */
    private val mAPKFinishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            logMessage("APK download finish")
        }
    }
    private var appId = ""

    override fun onCreate() {
        super.onCreate()
        handlerThread.start()
        handler = Handler(handlerThread.looper)
        startForeground(notificationId, createNotification())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or missing extras leave smallIcon at 0 and appId empty.
        smallIcon = intent?.getIntExtra("ARG_NOTIFICATION_SMALL_ICON", 0) ?: 0
        appId = intent?.getStringExtra("ARG_TME_APP_ID") ?: ""
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): Nothing? {
        return null
    }

    private fun createNotification(): Notification {
        val builder = NotificationCompat.Builder(
            this,
            SafeModeLogger.Companion.channelId()
        )
        // This one wording is used as the channel name, the notification title and the ticker
        // prefix.
        val safeModeWording: String = SceneTracker.getSafeModeWording(this)
        // A foreground notification needs its channel to exist from Android 8 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(SafeModeLogger.Companion.channelId(), safeModeWording, NotificationManager.IMPORTANCE_LOW)
            )
        }
        val tickerText = "${safeModeWording}更新数据中，请稍候..."

        builder.run {
            setContentTitle(safeModeWording)
            setContentText(tickerText)
            setOnlyAlertOnce(true)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            if (smallIcon != 0) setSmallIcon(smallIcon) else setSmallIcon(applicationInfo.icon)
            val drawable = packageManager.getApplicationIcon(packageName)
            // Renders the application icon drawable into an ARGB_8888 bitmap at its intrinsic size
            // for the large icon.
            val largeIcon = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
            // Bounds must cover the bitmap before draw, or the drawable paints into empty bounds.
            drawable.setBounds(0, 0, largeIcon.width, largeIcon.height)
            drawable.draw(Canvas(largeIcon))
            setLargeIcon(largeIcon)
        }
        val notification: Notification = builder.build()
        notification.run {
            // Flags are edited after build: lights are cleared, and ongoing plus no-clear keep the
            // notification from being swiped away.
            flags = flags and Notification.FLAG_SHOW_LIGHTS.inv()
            flags = flags or Notification.FLAG_FOREGROUND_SERVICE
            flags = flags or Notification.FLAG_NO_CLEAR
            flags = flags or Notification.FLAG_ONGOING_EVENT
            this.tickerText = tickerText
        }
        logMessage("[createNotification] create safe mode notifcation")
        return notification
    }

    private fun logMessage(message: String) {
        SafeModeLogger.Companion.log("SafeModeService", message)
    }

    companion object {
        /**
         * Reuses a generated id resource as the fixed notification id for startForeground.
         */
        private val notificationId: Int = R.id.notificationId
    }
}
