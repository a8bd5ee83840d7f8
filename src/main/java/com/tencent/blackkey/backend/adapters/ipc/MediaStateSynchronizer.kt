/*
 * Forwards each player and radio event stream, one subscription per stream, to the main-side
 * methods while the bridge is connected. Each connect rebuilds all subscriptions from scratch and
 * each disconnect drops them. The main side therefore gets only events emitted between those two
 * calls.
 */
package com.tencent.blackkey.backend.adapters.ipc

import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.qqmusic.module.ipcframework.toolbox.IPC
import io.reactivex.disposables.CompositeDisposable

/**
 * Play side: while the bridge is up, hands every event of the player to the main process's
 * methods, so the main process's EventDispatcherProxy follows the player.
 */
class MediaStateSynchronizer(private val context: RuntimeContext) : IPC.IPCConnectListener {
    private val disposables = CompositeDisposable()

    override fun onConnected() {
        // Clearing first means a repeated onConnected replaces the earlier subscriptions instead
        // of adding to them, which would otherwise deliver every event twice.
        disposables.clear()
        // The main-side methods are looked up once per connection, and every subscription below
        // calls through this same instance.
        val main = IpcBridge.remote(IMainProcessMethods::class.java)
        val player = context.getManager(IAudioMediaPlayManager::class.java)
        val events = player.eventDispatcher
        val radio = player.radioEventDispatcher
        disposables.addAll(
            events.playMediaState().subscribe { main.onPlayMediaStateChanged(it) },
            events.playingState().subscribe { main.onPlayingStateChanged(it) },
            events.playbackError().subscribe { main.onPlaybackError(it) },
            events.playSessionState().subscribe { main.onPlaySessionStateChanged(it) },
            events.playListContentChanged().subscribe { main.onPlayListContentReplaced(it) },
            events.playListPositionChanged().subscribe { main.onPlayListPositionChanged(it) },
            events.playListRepeatModeChanged().subscribe { main.onPlayListRepeatModeChanged(it) },
            events.playListShiftModeChanged().subscribe { main.onPlayListShiftModeChanged(it) },
            events.playPositionDiscontinuity().subscribe { main.onPlayPositionDiscontinuity(it) },
            events.playLoadingState().subscribe { main.onPlayLoadingStateChanged(it) },
            radio.statusEvents.subscribe { main.onRadioStatus(it) },
            radio.preloadEvents.subscribe { main.onRadioPreload(it) },
            radio.playCountChanges.subscribe { main.onRadioPlayMsgId(it) },
            radio.stateMap.subscribe { main.onRadioPlayMsgId(it) }
        )
    }

    /**
     * clear disposes the subscriptions but leaves the CompositeDisposable usable, so the next
     * onConnected can add new ones to it.
     */
    override fun onDisconnected() {
        disposables.clear()
    }
}
