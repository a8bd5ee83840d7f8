/*
 * Ties the renderer to the foreground service. Each controller call first updates the renderer's
 * state, then post rebuilds the whole notification and either shows it or removes it. hide skips
 * the build and removes the notification at once. Later updates keep removing it, because the
 * renderer builds nothing until the next song is shown.
 */
package com.tencent.blackkey.frontend.usecases.media.notification.impl

import android.graphics.Bitmap
import com.tencent.blackkey.frontend.usecases.media.notification.NotificationController
import com.tencent.blackkey.frontend.usecases.media.notification.NotificationStyles
import com.tencent.blackkey.frontend.usecases.media.notification.PlaySongState
import com.tencent.blackkey.frontend.usecases.media.notification.PlaybackState
import com.tencent.component.song.SongId

/**
 * Hands each change to the renderer, then shows what it builds through the service host; with no
 * song to show the notification goes away.
 */
class ServiceNotificationController(
    private val host: ServiceNotificationHost,
    private val renderer: NotificationRenderer
) : NotificationController {
    override fun showSong(state: PlaySongState, cover: Bitmap?) {
        renderer.showSong(state, cover)
        post()
    }

    override fun clearSong() {
        renderer.clearSong()
        post()
    }

    override fun showPlayerState(state: PlaybackState, songId: SongId?, isPlaying: Boolean) {
        renderer.showPlayerState(state, songId, isPlaying)
        post()
    }

    /**
     * Progress updates also rebuild and repost, so the bar follows each update.
     */
    override fun updateProgress(progress: Long) {
        renderer.updateProgress(progress)
        post()
    }

    override fun updatePlaying(playing: Boolean) {
        renderer.updatePlaying(playing)
        post()
    }

    override fun updateFav(songId: SongId?, isFav: Boolean) {
        renderer.updateFav(songId, isFav)
        post()
    }

    override fun setStyle(style: NotificationStyles.Style) {
        renderer.setStyle(style)
        post()
    }

    override fun hide() {
        renderer.hide()
        host.hide()
    }

    /**
     * A null build means there is no song or the renderer is hidden; the host then leaves the
     * foreground and drops the notification.
     */
    private fun post() {
        val notification = renderer.build()
        if (notification != null) {
            host.show(notification)
        } else {
            host.hide()
        }
    }
}
