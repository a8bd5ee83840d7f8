/*
 * Caches one Radio per id, built through MediaConfig on first request. It also reports, per play
 * session, whether the playlist sits at its start, its end or neither. onCreate subscribes to
 * position and content changes from the remote audio play manager. Events from the default play
 * session reset every tracked session to None; other events update only their own session's
 * subject. Both maps are touched only under this object's lock. onCreate must run before getRadio,
 * which reads mContext.
 */
package com.tencent.blackkey.backend.frameworks.media.audio.radio

import com.tencent.blackkey.backend.adapters.ipc.annotations.PlayProcess
import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.media.player.radio.Radio
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.util.Collections
import dordara.paradox.modules.media.event.PlayListContentChangedEvent
import dordara.paradox.modules.media.event.PlayListIndexChangedEvent

@PlayProcess
class RadioManager : IManager {
    private lateinit var mContext: RuntimeContext

    private var radioRack = Collections.synchronizedMap(mutableMapOf<Long, Radio>())
    /**
     * Keyed by the play session ids carried in events; subjects are created only through
     * getRadioReaching.
     */
    private val reachingEndDispatcherMap = mutableMapOf<Long, BehaviorSubject<ReachingEnd>>()

    private val disposable = CompositeDisposable()

    @Synchronized
    private fun notify(id: Long, reachingEnd: ReachingEnd) {
        reachingEndDispatcherMap[id]?.onNext(reachingEnd)
    }

    @Synchronized
    fun getRadio(id: Long): Radio {
        return radioRack[id] ?: mContext.getConfig(MediaConfig::class.java)
                .createRadio(id)
                .also { radioRack[id] = it }
    }

    enum class ReachingEnd {
        None,
        Start,
        End,
    }

    @Synchronized
    fun getRadioReaching(id: Long): Observable<ReachingEnd> = reachingEndDispatcherMap[id]
            ?: BehaviorSubject
                    .createDefault(ReachingEnd.None)
                    .also { reachingEndDispatcherMap[id] = it }

    override fun onCreate(context: RuntimeContext) {
        mContext = context

        val audioManager = context.getRemoteManager(IAudioMediaPlayManager::class.java)
        disposable.add(
                audioManager
                        .flatMapObservable(IndexChangedSource)
                        .subscribe(object : Consumer<PlayListIndexChangedEvent> {
                            override fun accept(t: PlayListIndexChangedEvent) {
                                if (mContext.getConfig(MediaConfig::class.java).defaultPlaySessionId() == t.playSessionId) {
                                    synchronized(this@RadioManager) { reachingEndDispatcherMap.values.forEach { it.onNext(ReachingEnd.None) } }
                                } else {
                                    // Branch order matters. With total 5, index 0 gives Start and
                                    // index 4 gives End. With total 1, index 0 matches the first
                                    // branch, so a one-item list reports Start and never End.
                                    when (t.newIndex) {
                                        0 -> notify(t.playSessionId, ReachingEnd.Start)
                                        t.total - 1 -> notify(t.playSessionId, ReachingEnd.End)
                                        else -> notify(t.playSessionId, ReachingEnd.None)
                                    }
                                }
                            }
                        }, IndexErrorHandler)
        )

        disposable.add(
                audioManager
                        .flatMapObservable(ContentChangedSource)
                        .subscribe(object : Consumer<PlayListContentChangedEvent> {
                            override fun accept(t: PlayListContentChangedEvent) {
                                if (t.playSessionId == mContext.getConfig(MediaConfig::class.java).defaultPlaySessionId()) {
                                    synchronized(this@RadioManager) { reachingEndDispatcherMap.values.forEach { it.onNext(ReachingEnd.None) } }
                                } else {
                                    // The same rule applies to the inserted content's start index:
                                    // with 3 items, startIndex 2 gives End.
                                    when (t.startIndex) {
                                        0 -> notify(t.playSessionId, ReachingEnd.Start)
                                        t.data.size - 1 -> notify(t.playSessionId, ReachingEnd.End)
                                        else -> notify(t.playSessionId, ReachingEnd.None)
                                    }
                                }

                            }
                        }, ContentErrorHandler)
        )
    }

    override fun onDestroy(context: RuntimeContext) {
        // clear disposes both subscriptions but keeps the container usable; cached radios and
        // subjects stay in their maps.
        disposable.clear()
    }
}
