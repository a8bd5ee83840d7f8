/*
 * Links a media session to the audio play manager in both directions. register installs a session
 * callback that turns transport controls into play requests, and subscribes to the manager's play
 * state events so each one is shown on the session through the shared state builder. release
 * undoes both, so after it the session neither reaches the manager nor gets new states.
 */
package com.tencent.blackkey.backend.frameworks.media.audio.dispatcher

import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.tencent.blackkey.backend.frameworks.media.PlayProgressControlRequest
import com.tencent.blackkey.backend.frameworks.media.PlaybackControlRequest
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.backend.frameworks.media.event.MediaPlayState
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import io.reactivex.disposables.Disposable

/**
 * Joins a media session to the player: the session's transport controls (media buttons, headsets,
 * controllers) become play requests, and the player's state is shown on the session.
 */
class MediaSessionSource(
    private val session: MediaSessionCompat,
    private val stateBuilder: PlaybackStateCompat.Builder
) {
    private var subscription: Disposable? = null

    fun register(context: RuntimeContext) {
        val manager = context.getManager(IAudioMediaPlayManager::class.java)
        session.setCallback(object : MediaSessionCompat.Callback() {
            // Each transport control becomes a PlaybackControlRequest with its own fixed code;
            // only a seek carries a value, the position handed to PlayProgressControlRequest.
            override fun onPlay() = control(manager, 1)
            override fun onPause() = control(manager, 2)
            override fun onStop() = control(manager, 4)
            override fun onSkipToNext() = control(manager, 6)
            override fun onSkipToPrevious() = control(manager, 7)
            override fun onSeekTo(pos: Long) {
                manager.mediaRequest(PlayProgressControlRequest(pos.toInt()))
            }
        })
        // Every state reuses the one builder, with the progress read from the manager at that
        // moment and a speed of 1; the first state is only playing or paused, so preparing or
        // buffering at register shows as paused until the next event.
        val show = { playState: Int -> session.setPlaybackState(stateBuilder.setState(sessionState(playState), manager.currentProgress, 1f).build()) }
        // the state at register, then each change
        show(if (manager.isPlayingState()) MediaPlayState.playing else MediaPlayState.paused)
        // An error ends the stream: it is only logged, and the session keeps the last state it was
        // shown.
        subscription = manager.eventDispatcher.playMediaState().subscribe({
            show(it.playState)
        }, {
            L.error(TAG, "[register] play state failed", it)
        })
    }

    fun release() {
        subscription?.dispose()
        subscription = null
        // Clearing the callback stops the session's controls from reaching the manager.
        session.setCallback(null)
    }

    private fun control(manager: IAudioMediaPlayManager, control: Int) {
        L.info(TAG, "[control] $control")
        manager.mediaRequest(PlaybackControlRequest(control))
    }

    companion object {
        private const val TAG = "MediaSessionSource"

        /**
         * Maps a play state to the session's state, e.g. buffering to STATE_BUFFERING; a value
         * outside the five listed ones shows as STATE_NONE.
         */
        fun sessionState(@MediaPlayState playState: Int): Int = when (playState) {
            MediaPlayState.preparing -> PlaybackStateCompat.STATE_CONNECTING
            MediaPlayState.playing -> PlaybackStateCompat.STATE_PLAYING
            MediaPlayState.paused -> PlaybackStateCompat.STATE_PAUSED
            MediaPlayState.ended -> PlaybackStateCompat.STATE_STOPPED
            MediaPlayState.buffering -> PlaybackStateCompat.STATE_BUFFERING
            else -> PlaybackStateCompat.STATE_NONE
        }
    }
}
