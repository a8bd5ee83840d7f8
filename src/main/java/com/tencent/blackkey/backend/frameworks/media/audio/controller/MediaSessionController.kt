/*
 * Owns the app's MediaSessionCompat: creation, activation and release are posted to the scheduler
 * from MediaConfig instead of running on the caller's thread. start posts registerRunnable, which
 * creates the session if needed, activates it, and attaches a MediaSessionSource that shares
 * playbackStateBuilder. stop and onDestroy post a release that clears both objects, so a later
 * start rebuilds them. handleIntentOnStart hands media button intents to whatever session exists
 * when its task runs. onCreate must come first, because scheduler and mContext are lateinit.
 */
package com.tencent.blackkey.backend.frameworks.media.audio.controller

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.media.session.MediaButtonReceiver

import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.backend.frameworks.media.audio.dispatcher.MediaSessionSource
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L

import io.reactivex.Scheduler

class MediaSessionController : IManager {
    private lateinit var scheduler: Scheduler

    private var mediaSessionSource: MediaSessionSource? = null

    private lateinit var mContext: RuntimeContext
    /**
     * Readable from outside but replaced only here; null before the first start and after each
     * stop.
     */
    var mediaSession: MediaSessionCompat? = null
        private set

    /**
     * A reused session is still set active on every start. The source is created only when
     * missing, so repeated starts do not register it twice.
     */
    private val registerRunnable = Runnable {
        L.log(TAG, " [register] mediaSessionCompat $mediaSession mediaSessionSource ${mediaSessionSource.toString()}")
        if (mediaSession == null) {
            mediaSession = createMediaSession(mContext.rootContext)
        }
        mediaSession!!.isActive = true
        if (mediaSessionSource == null) {
            mediaSessionSource = MediaSessionSource(mediaSession!!, playbackStateBuilder)
            mediaSessionSource!!.register(mContext)
        }
    }

    /**
     * Deactivates before releasing, and nulls both fields so the next registerRunnable builds a
     * fresh session and source.
     */
    private fun releaseMediaSessionCompat() {
        L.log(TAG, " [releaseMediaSessionCompat] mediaSessionCompat $mediaSession mediaSessionSource $mediaSessionSource")
        if (mediaSession != null) {
            mediaSession!!.isActive = false
            mediaSession!!.release()
            mediaSession = null
        }

        if (mediaSessionSource != null) {
            mediaSessionSource!!.release()
            mediaSessionSource = null
        }
    }

    /**
     * Handled on the scheduler that registers the session, so the media button that starts the
     * service reaches the session that its start registers (none after stop).
     */
    fun handleIntentOnStart(intent: Intent?) {
        scheduler.scheduleDirect { MediaButtonReceiver.handleIntent(mediaSession, intent) }
    }

    override fun onCreate(context: RuntimeContext) {
        mContext = context
        scheduler = context.getConfig(MediaConfig::class.java).scheduler()
    }

    override fun onDestroy(context: RuntimeContext) {
        stop()
    }

    fun start() {
        scheduler.scheduleDirect(registerRunnable)
    }

    fun stop() {
        scheduler.scheduleDirect(Runnable {
            releaseMediaSessionCompat()
        })
    }

    companion object {
        private const val TAG = "MediaSessionController"

        /**
         * Bit flags ORed together and advertised through playbackStateBuilder as the transport
         * actions the session supports.
         */
        private const val supportedActions = (PlaybackStateCompat.ACTION_PLAY
            or PlaybackStateCompat.ACTION_PAUSE
            or PlaybackStateCompat.ACTION_PLAY_PAUSE
            or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            or PlaybackStateCompat.ACTION_STOP
            or PlaybackStateCompat.ACTION_SEEK_TO
            or PlaybackStateCompat.ACTION_FAST_FORWARD
            or PlaybackStateCompat.ACTION_SET_RATING
            or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)

        private fun enableMediaButtonReceiver(context: Context): ComponentName {
            val component = ComponentName(context.packageName, MediaButtonReceiver::class.java.name)

            // Turns the MediaButtonReceiver component on at runtime; DONT_KILL_APP keeps the
            // process running while the setting changes.
            context.packageManager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)

            return component
        }

        private fun createMediaSession(context: Context): MediaSessionCompat {
            L.log(TAG, "[createMediaSession] api level: ${Build.VERSION.SDK_INT}")

            val component = enableMediaButtonReceiver(context)
            val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON).apply { setComponent(component) }
            val mediaButtonPendingIntent =
                PendingIntent.getBroadcast(context, 0, mediaButtonIntent, PendingIntent.FLAG_CANCEL_CURRENT)

            return MediaSessionCompat(context, "BkMediaSession", component, mediaButtonPendingIntent).apply {
                // Without these flags the session would not be asked to handle media buttons or
                // transport controls.
                setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
            }
        }
    }

    /**
     * Built once per controller with the supported actions and handed to every MediaSessionSource
     * this controller creates.
     */
    val playbackStateBuilder = PlaybackStateCompat.Builder().apply {
        setActions(supportedActions)
    }
}
