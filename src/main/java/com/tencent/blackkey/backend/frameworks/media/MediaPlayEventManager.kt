/*
 * Turns the event stream of a media play manager into replayable streams for the current media,
 * queue index, play range, playing media info and play position. onCreate first obtains the
 * manager from the subclass. It then subscribes to the manager's dispatcher events, drops any
 * event not newer than the last one accepted for the same output, and pushes the results into
 * BehaviorSubjects, so late subscribers get the latest value. Play position is estimated locally
 * by a timer and corrected from the manager or from discontinuity events. All subscriptions are
 * released in onDestroy.
 */
package com.tencent.blackkey.backend.frameworks.media

import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.utils.Optional
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import dordara.paradox.data.entity.PlayMediaInfo
import dordara.paradox.modules.media.event.MediaEvent
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

abstract class MediaPlayEventManager<T, TManager : IMediaPlayManager> : IManager {
    protected lateinit var context: RuntimeContext

    private val TAG = "MediaPlayEventManager"
    /**
     * Integer division gives 333 ms. Each timer tick also adds exactly this amount to the
     * estimated position.
     */
    private val progressUpdateIntervalMs = 1000 / 3

    private var disposable: CompositeDisposable? = null
    private var playProgressDisposable: Disposable? = null

    private val currentMediaPublisher = BehaviorSubject.create<Optional<T>>()
    private val currentIndexPublisher = BehaviorSubject.create<Int>()
    private val currentPlayPositionPublisher = BehaviorSubject.create<Int>()
    private val currentPlayMediaPublisher = BehaviorSubject.create<PlayMediaInfo>()
    private val currentRangePublisher =  BehaviorSubject.create<PlayRange<List<PlayMediaInfo?>>>()
    /**
     * The interval is cold, so each subscription made in hookPlayProgress starts its own timer
     * from zero.
     */
    private val playPositionTimer =  Observable.interval(progressUpdateIntervalMs.toLong(), TimeUnit.MILLISECONDS)
        .map { progressUpdateIntervalMs }

    /**
     * 当面媒体更新
     */
    val currentMedia: Observable<Optional<T>> =  currentMediaPublisher


    /**
     * 队列索引更新
     */
    val currentIndex: Observable<Int> =  currentIndexPublisher

    /**
     * 返回当前播放信息
     */
    val currentPlayMedia: Observable<PlayMediaInfo> = currentPlayMediaPublisher

    /**
     * 返回当前播放范围
     */
    val currentRange: Observable<PlayRange<List<PlayMediaInfo?>>> = currentRangePublisher

    /**
     * 返回当前播放进度
     */
    val currentPlayPosition: Observable<Int> =  currentPlayPositionPublisher

    /**
     * Called inside switchMapSingle, so a newer media change cancels a lookup that is still
     * pending.
     */
    abstract fun getMedia(playMediaInfo: PlayMediaInfo): Single<T>

    abstract fun getMediaPlaManager(): Single<TManager>

    private fun hookPlayProgress(timer: Observable<Int>, manager: IMediaPlayManager): Disposable {
        return timer.subscribe({
            // The timer adds onto whatever position was last published, starting from 0 if nothing
            // was published. For example, 5000 followed by two ticks gives 5333 and then 5666.
            currentPlayPositionPublisher.onNext((currentPlayPositionPublisher.value ?: 0) + it)
        }, {
            L.e(TAG, it, "[hookPlayProgress] failed.")
        })
    }

    /**
     * Only events with a timestamp strictly greater than the last accepted one pass, and equal
     * timestamps are dropped. Because merged sources share one counter, an event from one source
     * that is older than an event already taken from another source is discarded.
     */
    private fun <U : MediaEvent> Observable<U>.withTimeFilter(atomicLong: AtomicLong): Observable<U> {
        return filter { it.timestamp > atomicLong.get() }.doOnNext { atomicLong.set(it.timestamp) }
    }

    override fun onCreate(context: RuntimeContext) {
        this.context = context
        disposable = CompositeDisposable()

        // Everything inside runs only after the manager Single succeeds. Until then the subjects
        // emit nothing.
        disposable!!.add(getMediaPlaManager().subscribe({ manager ->

            val currentMediaTimeStamp = AtomicLong(0)
            // Each output keeps its own counter, so accepting an event for the media stream does
            // not block the same event for the index or range streams.
            val currentIndexTimeStamp = AtomicLong(0)
            val currentRangeTimeStamp = AtomicLong(0)

            // Content changes count only with type 0 and take the item at startIndex, or empty if
            // that index is out of range. Deduplicating by id (0 when empty) avoids repeated
            // getMedia lookups for the same item.
            Observable.merge(
                manager.eventDispatcher.playListPositionChanged()
                    .withTimeFilter(currentMediaTimeStamp)
                    .map { Optional(it.playMediaInfo) },
                manager.eventDispatcher.playListContentChanged()
                    .withTimeFilter(currentMediaTimeStamp)
                    .filter { it.type == 0 }
                    .map { Optional(it.data.getOrNull(it.startIndex)) } // 适当过滤无效获取
            ).distinctUntilChanged { it -> it.get()?.id ?: 0L }
                .switchMapSingle<Optional<T>> { item -> item.get()?.let { info -> getMedia(info).map { Optional(it) } } ?: Single.just(Optional.empty()) }
                .doOnNext { L.d(TAG, "currentMedia changed to $it") }
                .doOnSubscribe { disposable!!.add(it) }
                .subscribe(currentMediaPublisher)
            Observable.merge(
                manager.eventDispatcher.playListPositionChanged()
                    .withTimeFilter(currentIndexTimeStamp)
                    .map { it.newIndex },
                manager.eventDispatcher.playListContentChanged()
                    .withTimeFilter(currentIndexTimeStamp)
                    .map { it.startIndex }
            ).doOnSubscribe { disposable!!.add(it) }
                .subscribe(currentIndexPublisher)
            Observable.merge(
                manager.eventDispatcher.playListPositionChanged()
                    .withTimeFilter(currentRangeTimeStamp)
                    .map { PlayRange(it.playSessionId, it.timestamp, it.partial) },
                manager.eventDispatcher.playListShiftModeChanged()
                    .withTimeFilter(currentRangeTimeStamp)
                    .map { PlayRange(it.playSessionId, it.timestamp, it.partial) },
                manager.eventDispatcher.playListContentChanged()
                    .withTimeFilter(currentRangeTimeStamp)
                    .map { PlayRange(it.playSessionId, it.timestamp, it.partial) }
            ).doOnSubscribe { disposable!!.add(it) }
                .subscribe(currentRangePublisher)
            // A discontinuity overwrites the accumulated value, so later timer ticks continue from
            // the new position.
            manager.eventDispatcher.playPositionDiscontinuity()
                .map { it.toInt() }
                .doOnSubscribe { disposable!!.add(it) }
                .subscribe(currentPlayPositionPublisher)

            disposable!!.addAll(
                manager.eventDispatcher.playMediaState()
                    .subscribe({
                        L.d(TAG, "currentPlayState: ${it.playState}. playProgressDisposable.isDisposed: ${playProgressDisposable?.isDisposed}")
                        when (it.playState) {
                            // For states 0 and 1, the media info is published, the timer is
                            // stopped and the position restarts at 0.
                            0, 1 -> {
                                currentPlayMediaPublisher.onNext(it.playMediaInfo)
                                playProgressDisposable?.dispose()
                                currentPlayPositionPublisher.onNext(0)
                            }
                            2 -> {
                                // This guard keeps a repeated state 2 from starting a second
                                // timer. The position is first seeded from the manager so ticks
                                // add onto the real progress.
                                if (playProgressDisposable == null || playProgressDisposable!!.isDisposed) {
                                    currentPlayPositionPublisher.onNext(manager.currentProgress.toInt())
                                    playProgressDisposable = hookPlayProgress(playPositionTimer, manager)
                                }
                            }
                            3 -> {
                                // The exact progress is taken before the timer stops, replacing
                                // the estimate.
                                currentPlayPositionPublisher.onNext(manager.currentProgress.toInt())
                                playProgressDisposable?.dispose()
                            }
                            else -> {
                                // For other states, ticking stops and the last estimated position
                                // is kept.
                                playProgressDisposable?.dispose()
                            }
                        }
                    }, {
                        L.e(TAG, it, "currentPlayState failed")
                    })
            )
        }))
    }

    override fun onDestroy(context: RuntimeContext) {
        // Disposing the composite also ends the dispatcher subscriptions added through
        // doOnSubscribe. The progress timer is held outside it, so it is disposed separately.
        disposable?.dispose()
        playProgressDisposable?.dispose()
    }

    override fun onLifeCycle(lifecycleEvent: LifecycleEvent) {
        super.onLifeCycle(lifecycleEvent)
    }

    /**
     * PlayRange implements MediaEvent, which lets withTimeFilter read its timestamp. data holds
     * the event's partial list.
     */
    class PlayRange<out R>(val sessionId: Long, override val timestamp: Long, val data: R) : MediaEvent

}
