/*
 * Stands in, inside the main process, for the audio play manager of the play process. Each
 * IAudioMediaPlayManager member not overridden here is delegated to the object from
 * IpcBridge.playEnv(), and both event dispatchers come from IpcBridge.getEventDispatcher(). The
 * class keeps its own last session id: session-state events update it after onCreate, and it is
 * re-read from the play process on each IPC connect. On disconnect it pushes idle, not-playing and
 * error events, then asks IpcBridge to reconnect at most once per second.
 */
package com.tencent.blackkey.backend.adapters.ipc

import com.tencent.blackkey.backend.adapters.ipc.annotations.MainProcess
import com.tencent.blackkey.backend.frameworks.media.event.EventDispatcher
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.backend.frameworks.media.audio.radio.IRadioEventDispatcher
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.backend.frameworks.media.event.MediaPlayStateEvent
import com.tencent.qqmusic.module.ipcframework.toolbox.IPC

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BooleanSupplier
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

import dordara.paradox.modules.media.event.PlayErrorEvent
import dordara.paradox.modules.media.event.PlayingStateEvent
import dordara.wave.PlaybackException

import proguard.annotation.Keep
import proguard.annotation.KeepClassMembers

@MainProcess
@Keep
@KeepClassMembers
class AudioMediaPlayManagerProxy : IAudioMediaPlayManager by IpcBridge.playEnv() {

    private val TAG = "AudioMediaPlayManagerProxy"

    override var lastSessionId = 0L
        private set
    /**
     * Time of the last reconnect request. Starting at 0 lets the first disconnect always pass the
     * one-second check.
     */
    private var lastCheckTimeMs = 0L

    /**
     * Holds the session-state subscription made in onCreate, so that onDestroy can dispose it.
     */
    private val disposable = CompositeDisposable()

    override val eventDispatcher: EventDispatcher
        get() = IpcBridge.getEventDispatcher()

    override val radioEventDispatcher: IRadioEventDispatcher
        get() = IpcBridge.getEventDispatcher()

    private val ipcListener = object : IPC.IPCConnectListener {

        override fun onConnected() {
            L.info(TAG, "play service connected")
            var success = false
            var retryCount = 0
            // Set while a poll body runs, so a new round returns at once instead of overlapping
            // the previous read.
            var running = false

            // poll the play process for its last session id until it answers or the retries run out
            Single.fromCallable(Callable<Unit> {
                if (running) return@Callable
                running = true
                try {
                    // A throw here, for example while the play process does not answer yet, counts
                    // as one failed attempt.
                    lastSessionId = IpcBridge.playEnv<IAudioMediaPlayManager>().lastSessionId
                    success = true
                    L.info(TAG, "[onConnected] getLastSessionId: $lastSessionId")
                } catch (e: Throwable) {
                    L.fail(TAG, "[onConnected] getLastSessionId fail!! ", e)
                    retryCount++
                }
                running = false
            }).subscribeOn(Schedulers.newThread())
                    .delay(200, TimeUnit.MILLISECONDS)
                    .repeatUntil(object : BooleanSupplier {
                        override fun getAsBoolean(): Boolean {
                            // Each round runs after a 200 ms delay and repeats until a read
                            // succeeds or 45 failures pile up. A play process that never answers
                            // is therefore polled for at least about nine seconds (45 × 200 ms).
                            return success || retryCount >= 45
                        }
                    })
                    .subscribe()
        }

        override fun onDisconnected() {
            L.warn(TAG, "player service disconnected. reset play state to idle")

            // The cast requires IpcBridge's dispatcher to be an EventDispatcherProxy, whose
            // streams accept events pushed from this side.
            val eventDispatcher = eventDispatcher as EventDispatcherProxy

            // Session 0 with empty media info puts listeners back into the idle state, because the
            // play process can no longer report it.
            val mediaPlayStateEvent = MediaPlayStateEvent(
                0,
                MediaPlayStateEvent.emptyMediaInfo
            )
            eventDispatcher.playMediaState().onNext(mediaPlayStateEvent)

            val playingStateEvent = PlayingStateEvent(lastSessionId, false)
            eventDispatcher.playingState().onNext(playingStateEvent)

            val errorEvent = PlayErrorEvent(
                lastSessionId,
                null,
                PlaybackException("播放错误：服务异常断开", null),
                true
            )
            eventDispatcher.playbackError().onNext(errorEvent)

            // 至少间隔1000ms
            if (System.currentTimeMillis() - lastCheckTimeMs > 1000) {
                // Example: a disconnect at 5000 ms after a reconnect request at 4500 ms gives 500,
                // which is not over 1000. So no reconnect is made and only an error is logged.
                L.info(TAG, "try reconnect")
                lastCheckTimeMs = System.currentTimeMillis()
                IpcBridge.reconnect()
            } else {
                L.error(TAG, "tai hen da. service died immediately after reconnect")
            }
        }
    }

    override fun onCreate(context: RuntimeContext) {
        // Registered here and removed in onDestroy, so connect and disconnect handling lasts only
        // for this manager's lifetime.
        IpcBridge.addConnectListener(ipcListener)

        // keep last sessionId by monitoring play session events
        disposable.add(eventDispatcher.playSessionState().subscribe { sessionEv ->
            lastSessionId = sessionEv.playSessionId
        })
    }

    override fun onDestroy(context: RuntimeContext) {
        IpcBridge.removeConnectListener(ipcListener)
        disposable.dispose()
    }
}
