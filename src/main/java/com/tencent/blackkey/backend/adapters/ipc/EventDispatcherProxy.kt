/*
 * Holds four serialized PublishSubjects for radio events. The accessor functions hand out each
 * Subject so a publisher can push into it, and the overriding properties expose the same subject
 * as a read-only Observable for listeners. Other player events come from the EventDispatcher base.
 * A PublishSubject keeps nothing, so a listener that subscribes late sees only later events.
 */
package com.tencent.blackkey.backend.adapters.ipc

import com.tencent.blackkey.backend.frameworks.media.audio.radio.IRadioEventDispatcher
import com.tencent.blackkey.backend.frameworks.media.event.EventDispatcher
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * The player's event streams on the side of the play process's listeners: MainProcessMethods
 * publishes here what the player reports, and the radio streams of the same player are kept here
 * too.
 */
class EventDispatcherProxy : EventDispatcher(), IRadioEventDispatcher {
    /**
     * toSerialized lets several threads call onNext on one subject without their emissions
     * overlapping.
     */
    private val radioStatus = PublishSubject.create<IRadioEventDispatcher.RadioStatusEvent>().toSerialized()
    private val radioPlayMsgId = PublishSubject.create<Int>().toSerialized()
    private val radioPreload = PublishSubject.create<IRadioEventDispatcher.RadioPreloadEvent>().toSerialized()
    private val radioBlockSongData = PublishSubject.create<Map<Int, Pair<Long, Int>>>().toSerialized()

    fun radioStatus(): Subject<IRadioEventDispatcher.RadioStatusEvent> = radioStatus

    fun radioPlayMsgId(): Subject<Int> = radioPlayMsgId

    fun radioPreload(): Subject<IRadioEventDispatcher.RadioPreloadEvent> = radioPreload

    fun radioBlockSongData(): Subject<Map<Int, Pair<Long, Int>>> = radioBlockSongData

    override val preloadEvents: Observable<IRadioEventDispatcher.RadioPreloadEvent>
        get() = radioPreload

    override val statusEvents: Observable<IRadioEventDispatcher.RadioStatusEvent>
        get() = radioStatus

    override val stateMap: Observable<Map<Int, Pair<Long, Int>>>
        get() = radioBlockSongData

    /**
     * playCountChanges is backed by the subject named for the play message id, so whatever is
     * pushed through radioPlayMsgId() is what playCountChanges listeners receive.
     */
    override val playCountChanges: Observable<Int>
        get() = radioPlayMsgId
}
