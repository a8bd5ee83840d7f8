package com.tencent.blackkey.backend.frameworks.media.event

import dordara.paradox.modules.media.event.PlayErrorEvent
import dordara.paradox.modules.media.event.PlayListContentChangedEvent
import dordara.paradox.modules.media.event.PlayListIndexChangedEvent
import dordara.paradox.modules.media.event.PlayListRepeatModeChangedEvent
import dordara.paradox.modules.media.event.PlayListShiftModeChangedEvent
import dordara.paradox.modules.media.event.PlaySessionStateEvent
import dordara.paradox.modules.media.event.PlayingStateEvent
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * The event streams of a media play manager. The player publishes on each subject; listeners
 * subscribe to the same subject. Every subject is serialized, so the player may publish from any
 * thread.
 */
open class EventDispatcher {
    private val playMediaState = PublishSubject.create<MediaPlayStateEvent>().toSerialized()
    private val playingState = PublishSubject.create<PlayingStateEvent>().toSerialized()
    private val playbackError = PublishSubject.create<PlayErrorEvent>().toSerialized()
    private val playSessionState = PublishSubject.create<PlaySessionStateEvent>().toSerialized()
    private val playListContentChanged = PublishSubject.create<PlayListContentChangedEvent>().toSerialized()
    private val playListPositionChanged = PublishSubject.create<PlayListIndexChangedEvent>().toSerialized()
    private val playListRepeatModeChanged = PublishSubject.create<PlayListRepeatModeChangedEvent>().toSerialized()
    private val playListShiftModeChanged = PublishSubject.create<PlayListShiftModeChangedEvent>().toSerialized()
    private val playPositionDiscontinuity = PublishSubject.create<Long>().toSerialized()
    private val playLoadingState = PublishSubject.create<Boolean>().toSerialized()

    /** play state (MediaPlayState) of the current media **/
    fun playMediaState(): Subject<MediaPlayStateEvent> = playMediaState

    fun playingState(): Subject<PlayingStateEvent> = playingState

    fun playbackError(): Subject<PlayErrorEvent> = playbackError

    fun playSessionState(): Subject<PlaySessionStateEvent> = playSessionState

    fun playListContentChanged(): Subject<PlayListContentChangedEvent> = playListContentChanged

    fun playListPositionChanged(): Subject<PlayListIndexChangedEvent> = playListPositionChanged

    fun playListRepeatModeChanged(): Subject<PlayListRepeatModeChangedEvent> = playListRepeatModeChanged

    fun playListShiftModeChanged(): Subject<PlayListShiftModeChangedEvent> = playListShiftModeChanged

    /** the position (ms) the player jumped to: a seek or a new media **/
    fun playPositionDiscontinuity(): Subject<Long> = playPositionDiscontinuity

    fun playLoadingState(): Subject<Boolean> = playLoadingState
}
