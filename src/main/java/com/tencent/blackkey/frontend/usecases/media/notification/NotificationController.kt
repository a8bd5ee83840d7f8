package com.tencent.blackkey.frontend.usecases.media.notification

import android.graphics.Bitmap
import com.tencent.component.song.SongId

/**
 * What the play notification is told by AudioPlayNotification: the song and its cover, the player
 * state, progress, playing and favorite flags, the style, and when to go away.
 */
interface NotificationController {
    fun showSong(state: PlaySongState, cover: Bitmap?)

    fun clearSong()

    fun showPlayerState(state: PlaybackState, songId: SongId?, isPlaying: Boolean)

    fun updateProgress(progress: Long)

    fun updatePlaying(playing: Boolean)

    /**
     * Applies only while songId is the song shown.
     */
    fun updateFav(songId: SongId?, isFav: Boolean)

    fun setStyle(style: NotificationStyles.Style)

    fun hide()
}
