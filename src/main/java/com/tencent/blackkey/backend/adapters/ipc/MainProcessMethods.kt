/*
 * Receives the play process's calls inside the main process and turns them into local events. Each
 * update callback pushes its argument unchanged into the matching stream of the
 * EventDispatcherProxy given at construction, so main-process subscribers see play-process state.
 * onPlayerProcessEvent hands its arguments to EventInterProcessSync. saveSongInfo stores songs
 * through SongInfoRepository. Both managers are looked up from the RuntimeContext on every call
 * rather than held in fields.
 */
package com.tencent.blackkey.backend.adapters.ipc

import com.tencent.blackkey.backend.frameworks.media.audio.radio.IRadioEventDispatcher
import com.tencent.blackkey.backend.frameworks.media.event.MediaPlayStateEvent
import com.tencent.blackkey.backend.frameworks.songinfo.SongInfoRepository
import com.tencent.blackkey.backend.usecases.event.EventInterProcessSync
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.NotProguard
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.component.song.SongInfo
import com.tencent.component.song.remote.gson.SongEntity

import dordara.paradox.modules.media.event.PlayErrorEvent
import dordara.paradox.modules.media.event.PlayListContentChangedEvent
import dordara.paradox.modules.media.event.PlayListIndexChangedEvent
import dordara.paradox.modules.media.event.PlayListRepeatModeChangedEvent
import dordara.paradox.modules.media.event.PlayListShiftModeChangedEvent
import dordara.paradox.modules.media.event.PlaySessionStateEvent
import dordara.paradox.modules.media.event.PlayingStateEvent

@NotProguard
internal class MainProcessMethods(
    private val context: RuntimeContext,
    private val eventDispatcherProxy: EventDispatcherProxy
) : IMainProcessMethods {

    private val TAG = "MainProcessMethods"

    override fun onPlayerProcessEvent(clazz: Class<out IManager>, event: Any, id: String) {
        // Resolves the sync manager per call and passes class, event and id through untouched.
        context.getManager(EventInterProcessSync::class.java)
            .handleEvent(clazz, event, id)
    }

    override fun onRadioStatus(event: IRadioEventDispatcher.RadioStatusEvent) {
        // This and the other forwarders add no filtering or conversion: one incoming call gives
        // exactly one onNext on its stream.
        eventDispatcherProxy.radioStatus().onNext(event)
    }

    override fun onRadioPlayMsgId(msgId: Int) {
        eventDispatcherProxy.radioPlayMsgId().onNext(msgId)
    }

    override fun onRadioPreload(event: IRadioEventDispatcher.RadioPreloadEvent) {
        eventDispatcherProxy.radioPreload().onNext(event)
    }

    override fun onPlayListContentReplaced(event: PlayListContentChangedEvent) {
        eventDispatcherProxy.playListContentChanged().onNext(event)
    }

    override fun onPlayListPositionChanged(event: PlayListIndexChangedEvent) {
        eventDispatcherProxy.playListPositionChanged().onNext(event)
    }

    override fun onPlayListRepeatModeChanged(event: PlayListRepeatModeChangedEvent) {
        eventDispatcherProxy.playListRepeatModeChanged().onNext(event)
    }

    override fun onPlayListShiftModeChanged(event: PlayListShiftModeChangedEvent) {
        eventDispatcherProxy.playListShiftModeChanged().onNext(event)
    }

    override fun onPlayMediaStateChanged(event: MediaPlayStateEvent) {
        eventDispatcherProxy.playMediaState().onNext(event)
    }

    override fun onPlayPositionDiscontinuity(position: Long) {
        eventDispatcherProxy.playPositionDiscontinuity().onNext(position)
    }

    override fun onPlaySessionStateChanged(event: PlaySessionStateEvent) {
        eventDispatcherProxy.playSessionState().onNext(event)
    }

    override fun onPlaybackError(event: PlayErrorEvent) {
        eventDispatcherProxy.playbackError().onNext(event)
    }

    override fun saveSongInfo(data: List<SongEntity>) {
        // Each SongEntity is wrapped into a SongInfo in list order, and the false flag is passed
        // as is. The save is subscribed here with logging only, so a list of 3 entities logs "save
        // songInfo: 3" on success, and a failure is logged rather than returned.
        context.getManager(SongInfoRepository::class.java)
                .save(data.map { SongInfo(it) }, false)
                .subscribe({
                    L.info(TAG, "save songInfo: ${data.size}")
                }, {
                    L.exception(TAG, it, "failed to save songInfo")
                })
    }

    override fun onRadioPlayMsgId(blockSongDataMap: Map<Int, Pair<Long, Int>>) {
        // Although it shares the name onRadioPlayMsgId, this overload feeds radioBlockSongData,
        // not radioPlayMsgId.
        eventDispatcherProxy.radioBlockSongData().onNext(blockSongDataMap)
    }

    override fun onPlayingStateChanged(event: PlayingStateEvent) {
        eventDispatcherProxy.playingState().onNext(event)
    }

    override fun onPlayLoadingStateChanged(loading: Boolean) {
        // The loading flag is forwarded as a bare Boolean, with no session id attached.
        eventDispatcherProxy.playLoadingState().onNext(loading)
    }
}
