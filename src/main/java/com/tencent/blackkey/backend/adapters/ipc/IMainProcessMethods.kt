/*
 * Lists the calls the play process makes into the main process: playlist, playback, loading and
 * radio updates, a bulk song-info save, and a generic event carrying a manager class and an id.
 * MainProcessMethods implements it, mostly by forwarding each update to a matching event stream.
 * Every update callback is marked @OneWay; saveSongInfo and onPlayerProcessEvent are not.
 */
package com.tencent.blackkey.backend.adapters.ipc

import com.tencent.blackkey.backend.frameworks.media.audio.radio.IRadioEventDispatcher
import com.tencent.blackkey.backend.frameworks.media.event.MediaPlayStateEvent
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.NotProguard
import com.tencent.qqmusic.module.ipcframework.annotation.OneWay
import com.tencent.component.song.remote.gson.SongEntity

import dordara.paradox.modules.media.event.PlayErrorEvent
import dordara.paradox.modules.media.event.PlayListContentChangedEvent
import dordara.paradox.modules.media.event.PlayListIndexChangedEvent
import dordara.paradox.modules.media.event.PlayListRepeatModeChangedEvent
import dordara.paradox.modules.media.event.PlayListShiftModeChangedEvent
import dordara.paradox.modules.media.event.PlaySessionStateEvent
import dordara.paradox.modules.media.event.PlayingStateEvent

@NotProguard
internal interface IMainProcessMethods {

    @OneWay
    fun onRadioStatus(event: IRadioEventDispatcher.RadioStatusEvent)

    @OneWay
    fun onRadioPlayMsgId(msgId: Int)

    /**
     * Overloads the Int form with a map from Int to a Long and Int pair, so callers choose the
     * variant by argument type.
     */
    @OneWay
    fun onRadioPlayMsgId(blockSongDataMap: Map<Int, Pair<Long, Int>>)

    @OneWay
    fun onRadioPreload(event: IRadioEventDispatcher.RadioPreloadEvent)

    @OneWay
    fun onPlayListContentReplaced(event: PlayListContentChangedEvent)

    @OneWay
    fun onPlayListPositionChanged(event: PlayListIndexChangedEvent)

    @OneWay
    fun onPlayListRepeatModeChanged(event: PlayListRepeatModeChangedEvent)

    @OneWay
    fun onPlayListShiftModeChanged(event: PlayListShiftModeChangedEvent)

    @OneWay
    fun onPlayMediaStateChanged(event: MediaPlayStateEvent)

    @OneWay
    fun onPlayPositionDiscontinuity(position: Long)

    @OneWay
    fun onPlaySessionStateChanged(event: PlaySessionStateEvent)

    @OneWay
    fun onPlaybackError(event: PlayErrorEvent)

    @OneWay
    fun onPlayingStateChanged(event: PlayingStateEvent)

    @OneWay
    fun onPlayLoadingStateChanged(loading: Boolean)

    fun saveSongInfo(data: List<SongEntity>)

    /**
     * The event is typed Any, so its concrete type is matched on the receiving side together with
     * the manager class and id.
     */
    fun onPlayerProcessEvent(clazz: Class<out IManager>, event: Any, id: String)
}
