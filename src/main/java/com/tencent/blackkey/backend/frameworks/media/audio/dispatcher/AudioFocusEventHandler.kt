/*
 * Keeps Android audio focus in step with the player. start subscribes to the player's media state
 * events: it requests focus when the state is 2 and abandons focus for any other state. On focus
 * loss the listener sends control request 2 to the player and watches for state 3. On regained
 * focus it sends request 1, but only if playback was stopped by that loss, no state 3 followed,
 * and less than ten minutes passed. The flags below are shared between the state subscription and
 * the focus callbacks. onCreate must run before start, and start before stop.
 */
package com.tencent.blackkey.backend.frameworks.media.audio.dispatcher

import android.content.Context
import android.media.AudioManager
import com.tencent.blackkey.backend.frameworks.media.PlaybackControlRequest
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.backend.frameworks.media.event.MediaPlayStateEvent
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class AudioFocusEventHandler : IManager {
    private val TAG = "AudioFocusEventHandler"

    private lateinit var context: RuntimeContext
    private lateinit var audioManager: AudioManager

    /**
     * Mirrors whether this handler holds focus; requestFocus and abandonFocus read it to skip
     * redundant system calls.
     */
    private var hasAudioFocus: Boolean = false
    private var shouldResumeWhenGotFocus: Boolean = false
    /**
     * Set on focus loss so that the next state event other than 2 leaves focus held instead of
     * abandoning it. Abandoning would unregister the listener, and no AUDIOFOCUS_GAIN would then
     * arrive to resume. That event also clears the flag.
     */
    private var pausingByLostFocus: Boolean = false
    private var focusLostTime = 0L

    private var pauseListener: Disposable? = null
    private lateinit var disposable: Disposable

    private val audioFocusListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> onGotFocus()
                // Permanent and transient loss are handled alike;
                // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK falls to the else branch, so ducking events
                // leave playback untouched.
                AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> onLostFocus()
                else -> {
                    // Does nothing
                }
            }
        }
    }

    override fun onCreate(context: RuntimeContext) {
        this.context = context
        this.audioManager = context.rootContext.getSystemService(
                Context.AUDIO_SERVICE) as AudioManager
    }

    override fun onDestroy(context: RuntimeContext) {
        stop()
    }

    fun start() {
        // Wrapped in a CompositeDisposable so that stop can dispose the state subscription.
        disposable = CompositeDisposable(context.getManager(IAudioMediaPlayManager::class.java)
                .eventDispatcher
                .playMediaState()
                .subscribe(object : Consumer<MediaPlayStateEvent> {
                    override fun accept(t: MediaPlayStateEvent) {
                        if (t.playState == 2) {
                            requestFocus()
                        } else {
                            if (!pausingByLostFocus) {
                                abandonFocus()
                            }
                            pausingByLostFocus = false
                        }
                    }
                }))
    }

    /**
     * Requires start to have run, because disposable is assigned only there; it also releases any
     * pending loss watcher.
     */
    fun stop() {
        disposable.dispose()
        pauseListener?.dispose()
    }

    private fun requestFocus() {
        // A refused request leaves hasAudioFocus false, so the next state-2 event tries again.
        if (hasAudioFocus)
            return

        val result = audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hasAudioFocus = true
        } else {
            L.error(TAG, "failed to request audio focus: $result")
        }
    }

    private fun abandonFocus() {
        if (!hasAudioFocus)
            return

        val result = audioManager.abandonAudioFocus(audioFocusListener)
        // Only a granted abandon clears the flag; on failure the handler still treats focus as
        // held.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hasAudioFocus = false
        } else {
            L.error(TAG, "failed to abandon audio focus: $result")
        }
    }

    private fun onLostFocus() {
        L.info(TAG, "lost focus and pause")
        hasAudioFocus = false
        shouldResumeWhenGotFocus = true
        focusLostTime = System.currentTimeMillis()
        pausingByLostFocus = true

        // Exceptions from the player are logged and ignored, so the flags set above stay in place.
        try {
            context.getManager(IAudioMediaPlayManager::class.java).mediaRequest(PlaybackControlRequest(2))
        } catch (e: Exception) {
            L.warn(TAG, "[onLostFocus] failed to pause")
        }

        // skip(1) ignores the first state event after subscribing. Any later event with state 3
        // cancels the pending resume, so onGotFocus will not restart playback.
        pauseListener?.dispose()
        pauseListener = context.getManager(IAudioMediaPlayManager::class.java)
                .eventDispatcher
                .playMediaState()
                .skip(1L)
                .subscribe(object : Consumer<MediaPlayStateEvent> {
                    override fun accept(t: MediaPlayStateEvent) {
                        if (t.playState == 3) {
                            shouldResumeWhenGotFocus = false
                        }
                    }

                })
    }

    private fun onGotFocus() {
        hasAudioFocus = true
        // The loss watcher matters only between loss and gain, so it is released before the resume
        // decision.
        pauseListener?.dispose()

        if (!shouldResumeWhenGotFocus) {
            L.info(TAG, "got focus and do nothing")
            return
        }

        shouldResumeWhenGotFocus = false
        // Example: loss at 1,000 ms and gain at 601,001 ms gives 600,001, which is above 600,000,
        // so nothing resumes. The flag was already cleared above, so a later gain will not resume
        // either.
        if (System.currentTimeMillis() - focusLostTime > 10 * 60 * 1000) {
            // 超过10分钟就不继续播放了
            L.info(TAG, "got focus but too long since lost.")
            return
        }

        L.info(TAG, "got focus and resume")
        try {
            context.getManager(IAudioMediaPlayManager::class.java).mediaRequest(PlaybackControlRequest(1))
        } catch (e: Exception) {
            L.exception(TAG, e, "[onGotFocus] failed to resume")
        }
    }
}
