/*
 * Holds the latest song, cover, play, favorite, progress and duration values handed in through
 * NotificationController and turns them into a Notification on request. The setters only change
 * fields and post nothing, so a caller such as ServiceNotificationController calls build after
 * each change and shows or removes what it gets. The song and the hidden flag decide whether there
 * is anything to build. The style, unless set, is read from the notification manager on each
 * build.
 */
package com.tencent.blackkey.frontend.usecases.media.notification.impl

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.talderex.radio.R
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.frontend.usecases.media.notification.AudioPlayNotification
import com.tencent.blackkey.frontend.usecases.media.notification.IAudioPlayNotificationManager
import com.tencent.blackkey.frontend.usecases.media.notification.NotificationController
import com.tencent.blackkey.frontend.usecases.media.notification.NotificationStyles
import com.tencent.blackkey.frontend.usecases.media.notification.PlaySongState
import com.tencent.blackkey.frontend.usecases.media.notification.PlaybackState
import com.tencent.component.song.SongId

/**
 * Keeps what the play notification shows and builds it: the app's own layout (Custom) or the
 * system media style (System). Its buttons broadcast AudioPlayNotification.action with the
 * control in actionKey: 1 play/pause, 2 next, 3 previous, 4 favorite.
 */
class NotificationRenderer(private val runtime: RuntimeContext) : NotificationController {
    companion object {
        const val CHANNEL_ID = "media_play"
        private const val CONTROL_TOGGLE = 1
        private const val CONTROL_NEXT = 2
        private const val CONTROL_PREVIOUS = 3
        private const val CONTROL_FAVORITE = 4
    }

    private var song: PlaySongState? = null
    private var cover: Bitmap? = null
    private var playing = false
    private var favorite = false
    /**
     * Position in the current song in ms, set by updateProgress and reset to 0 when another song
     * is shown or the song is cleared.
     */
    private var progress = 0L
    /**
     * Kept across songs: only a non-null duration from the song info or a positive one from the
     * player state replaces it, so it can still hold the previous song's length until one arrives.
     */
    private var duration = 0L
    private var style: NotificationStyles.Style? = null
    private var hidden = true

    override fun showSong(state: PlaySongState, cover: Bitmap?) {
        // The same song shown again, for example with a new cover, keeps its position; a different
        // id starts from 0.
        if (song?.info?.songId != state.info.songId) {
            progress = 0L
        }
        song = state
        hidden = false
        this.cover = cover
        favorite = state.info.isFav
        // A null duration in the info keeps the value already known.
        duration = state.info.duration ?: duration
    }

    override fun clearSong() {
        song = null
        cover = null
        favorite = false
        progress = 0L
    }

    override fun showPlayerState(state: PlaybackState, songId: SongId?, isPlaying: Boolean) {
        if (state.duration > 0) {
            duration = state.duration
        }
        playing = isPlaying
    }

    override fun updateProgress(progress: Long) {
        this.progress = progress
    }

    override fun updatePlaying(playing: Boolean) {
        this.playing = playing
    }

    override fun updateFav(songId: SongId?, isFav: Boolean) {
        // A null id or another song's id is ignored. The song's info is changed as well, so the
        // flag and the info agree.
        if (songId != null && songId == song?.info?.songId) {
            favorite = isFav
            song?.info?.isFav = isFav
        }
    }

    override fun setStyle(style: NotificationStyles.Style) {
        this.style = style
    }

    /**
     * Nothing is built until the next song is shown.
     */
    override fun hide() {
        hidden = true
    }

    /**
     * The notification of the song shown, or null while there is none.
     */
    fun build(): Notification? {
        // No song (also after clearSong) or a hidden state gives null, and the caller then removes
        // the notification.
        val state = song ?: return null
        if (hidden) {
            return null
        }
        val context: Context = runtime.rootContext
        val info = state.info
        // setOngoing(playing) lets the user swipe the notification away only while paused; low
        // priority and alert-once keep the rebuild after each progress update quiet.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(info.title)
            .setContentText(info.singers)
            .setLargeIcon(cover)
            .setOngoing(playing)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_LOW)
        // Tapping the notification opens the app's launch activity; a package without one gets no
        // content intent.
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
        if (currentStyle() == NotificationStyles.Style.Custom) {
            builder.setCustomContentView(customView(context, state))
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
        } else {
            // Actions are indexed in the order added: 0 previous, 1 play/pause, 2 next, 3
            // favorite. The compact view's (0, 1, 2) therefore shows all but favorite.
            builder.addAction(R.drawable.ic_notification_pre, "上一首", control(context, CONTROL_PREVIOUS))
                .addAction(if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play,
                    if (playing) "暂停" else "播放", control(context, CONTROL_TOGGLE))
                .addAction(android.R.drawable.ic_media_next, "下一首", control(context, CONTROL_NEXT))
                .addAction(if (favorite) R.drawable.ic_notification_like_checked else R.drawable.ic_notification_like,
                    if (favorite) "取消喜欢" else "喜欢", control(context, CONTROL_FAVORITE))
                .setStyle(androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2))
            // The bar appears only once a duration is known, and progress is clamped into it:
            // 200000 ms of a 180000 ms song shows as a full bar.
            if (duration > 0) {
                builder.setProgress(duration.toInt(), progress.coerceIn(0L, duration).toInt(), false)
            }
        }
        return builder.build()
    }

    /**
     * The style set last, else the one the user chose in the notification manager.
     */
    private fun currentStyle(): NotificationStyles.Style =
        style ?: runtime.getManager(IAudioPlayNotificationManager::class.java).getNotificationStyle()

    private fun customView(context: Context, state: PlaySongState): RemoteViews {
        // Each build makes a fresh RemoteViews with every field and click intent set, because the
        // whole content view is replaced each time.
        val views = RemoteViews(context.packageName, R.layout.notification_audio_play)
        views.setTextViewText(R.id.notification_title, state.info.title)
        views.setTextViewText(R.id.notification_subtitle, state.info.singers)
        if (cover != null) {
            views.setImageViewBitmap(R.id.notification_cover, cover)
        } else {
            views.setImageViewResource(R.id.notification_cover, context.applicationInfo.icon)
        }
        views.setImageViewResource(R.id.notification_play,
            if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
        views.setImageViewResource(R.id.notification_fav,
            if (favorite) R.drawable.ic_notification_like_checked else R.drawable.ic_notification_like)
        views.setOnClickPendingIntent(R.id.notification_prev, control(context, CONTROL_PREVIOUS))
        views.setOnClickPendingIntent(R.id.notification_play, control(context, CONTROL_TOGGLE))
        views.setOnClickPendingIntent(R.id.notification_next, control(context, CONTROL_NEXT))
        views.setOnClickPendingIntent(R.id.notification_fav, control(context, CONTROL_FAVORITE))
        return views
    }

    /**
     * The control number doubles as the request code. PendingIntents that differ only in extras
     * count as the same, so with one shared code FLAG_UPDATE_CURRENT would make every button send
     * the last control.
     */
    private fun control(context: Context, control: Int): PendingIntent {
        val intent = Intent(AudioPlayNotification.action)
            .setPackage(context.packageName)
            .putExtra(AudioPlayNotification.actionKey, control)
        return PendingIntent.getBroadcast(context, control, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
