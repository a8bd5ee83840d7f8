/*
 * Runs a timed-close feature split across two processes: the main process holds the user's
 * settings, and the play process runs the countdown and stops playback. Two data-binding
 * observables drive everything: the minute gap and the wait-for-end flag. Setting either one fires
 * a callback that branches on which process it runs in. The main process persists changes or
 * forwards them through EventInterProcessSync senders, and the handler in the play process sets
 * the same observables; the play process counts down and reports WaitingTimeChangedEvent and
 * CountDownEvent back. onCreate must run before any other call, since context and sp are lateinit.
 */
package com.tencent.blackkey.backend.playback.timing

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcelable
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableLong
import com.tencent.blackkey.backend.adapters.ipc.annotations.MainProcess
import com.tencent.blackkey.backend.adapters.ipc.annotations.MultipleProcess
import com.tencent.blackkey.backend.adapters.ipc.annotations.PlayProcess
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.frameworks.media.PlaybackControlRequest
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.backend.frameworks.media.event.MediaPlayStateEvent
import com.tencent.blackkey.backend.frameworks.media.listener.OnTrackEndedListener
import com.tencent.blackkey.backend.usecases.event.EventInterProcessSync
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import kotlinx.android.parcel.Parcelize
import dordara.paradox.data.entity.PlayMediaInfo as Track
import dordara.paradox.data.entity.PlayMediaInfo
import dordara.paradox.modules.media.list.MediaList
import java.util.concurrent.TimeUnit

/**
 * One instance runs in each process, and the change handlers check processInfo to decide which
 * side of the exchange they play, so the same call behaves differently in the main and play
 * processes.
 */
@MultipleProcess
internal class CloseTimingManager : IManager, OnTrackEndedListener {
    companion object {
        private const val TAG = "CloseTimingManager"

        /**
         * Preferences file and key for the wait-for-end choice; only the main process writes it,
         * and both processes read it in onCreate.
         */
        private const val SP_CLOSE_TIMING = "closeTiming"
        private const val KEY_WAIT_FOR_END = "isSetToWaitForEnd"

        /**
         * Method names sent with inter-process objects; each handler matches on these same strings
         * together with the object's type, so a sender and its handler must keep using the same
         * constant.
         */
        private const val INTER_PROCESS_EVENT_WAITING_TIME_CHANGED_OF_CLOSE_TIMING = "notifyWaitingTimeChangedOfCloseTiming"
        private const val INTER_PROCESS_EVENT_COUNTDOWN_EVENT = "notifyCountDownEventOfCloseTiming"
        private const val INTER_PROCESS_CHANGE_ACTIVATE_TYPE = "changeActivateType"
        private const val INTER_PROCESS_CHANGE_WAITING_TIME = "changeWaitingTime"

        /**
         * Sentinels of the minute gap: RESET (-2) marks a finished or never-started timer,
         * MANUAL_NOT_SET (-1) a user cancel; only values above -1 count as open, see isOpen.
         */
        const val RESET = -2L
        const val MANUAL_NOT_SET = -1L

        /**
         * Wire values of ChangeActivateTypeParams; changeActivateType treats any value other than
         * ACTIVATE_TYPE_WAIT_FOR_END as immediate pause.
         */
        const val ACTIVATE_TYPE_IMMEDIATE_PAUSE = 0
        const val ACTIVATE_TYPE_WAIT_FOR_END = 1

        /**
         * Preset gaps in minutes; any other gap is reported with isCustom true, e.g. 20 is custom
         * and 30 is not.
         */
        private val NORMAL_TIME_GAP_CHOICES = setOf(15L, 30L, 45L, 60L)
    }

    /**
     * Sent by the play process when the gap changes. For an active timer timeStampInMs is the
     * projected close time; otherwise it repeats the RESET or MANUAL_NOT_SET sentinel. It does not
     * override equals, so distinctUntilChanged on its stream only drops a re-emitted instance.
     */
    @Parcelize
    class WaitingTimeChangedEvent(
            private val timeStampInMs: Long,
            val timeGapInMin: Long,
            private val isCustom: Boolean
    ) : Parcelable {
        override fun toString(): String {
            return "WaitingTimeChangedEvent{" +
                    "timeStampInMs=" + timeStampInMs +
                    ", timeGapInMin=" + timeGapInMin +
                    ", isCustom=" + isCustom +
                    '}'
        }
    }

    /**
     * Emitted once per second by the play-process countdown; countDownSeconds runs from the gap in
     * seconds down to -1.
     */
    @Parcelize
    class CountDownEvent(
            private val countDownSeconds: Int,
            private val timeGapInMin: Long,
            private val isCustom: Boolean,
            private val waitingForPlayingEnd: Boolean
    ) : Parcelable {
        override fun toString(): String {
            return "CountDownEvent{" +
                    "countDownSeconds=" + countDownSeconds +
                    ", timeGapInMin=" + timeGapInMin +
                    ", isCustom=" + isCustom +
                    ", waitingForPlayingEnd=" + waitingForPlayingEnd +
                    '}'
        }
    }

    /**
     * Payloads the main process sends to the play process, where the handler passes them to
     * changeWaitingTime and changeActivateType.
     */
    @Parcelize internal class ChangeWaitingTimeParams(val waitingTimeInMin: Long) : Parcelable
    @Parcelize internal class ChangeActivateTypeParams(val activateType: Int) : Parcelable

    /**
     * Both are set in onCreate; onDestroy and the change handlers read context, so none of them
     * may run before onCreate.
     */
    private lateinit var context: DoubanFMContext
    private lateinit var sp: SharedPreferences

    /**
     * Holds RESET, MANUAL_NOT_SET or a gap of zero or more minutes. ObservableLong.set notifies
     * only when the value differs, so setting the current value again does not reach
     * waitingTimeGapObserver.
     */
    private val observableWaitingTimeGapInMin = ObservableLong()
    private val waitingTimeGapObserver = WaitingTimeGapObserver()
    /**
     * True means that, once the countdown ends, playback stops at the next media change instead of
     * pausing at once.
     */
    private val observableIsSetToWaitForEnd = ObservableBoolean()
    private val isSetToWaitForEndObserver = IsSetToWaitForEndObserver()

    @MainProcess
    private val disposableInMainProcess: CompositeDisposable = CompositeDisposable()

    @PlayProcess
    private val disposableInPlayProcess: CompositeDisposable = CompositeDisposable()

    /**
     * The running per-second countdown; it is replaced on each gap change and cleared by
     * cancelCountDownAndExecDisposable.
     */
    @PlayProcess
    private var countDownAndExecDisposable: Disposable? = null

    /**
     * BehaviorSubjects replay their latest value to new subscribers. In the play process they are
     * registered as senders to the main process; in the main process the handler pushes received
     * events into them, so the getters expose the same stream in both processes.
     */
    @MultipleProcess
    private val _waitingTimeChangedEventSource: Subject<WaitingTimeChangedEvent> = BehaviorSubject.create()
    @MultipleProcess
    private val _countDownEventSource: Subject<CountDownEvent> = BehaviorSubject.create()

    /**
     * Outbound channels to the play process, fed by the two change handlers and registered as
     * senders in onCreate.
     */
    @MainProcess
    private val _playProcessChangeWaitingTimeSource: Subject<ChangeWaitingTimeParams> = BehaviorSubject.create()
    @MainProcess
    private val _playProcessChangeActivateTypeSource: Subject<ChangeActivateTypeParams> = BehaviorSubject.create()

    /**
     * Set by execClose when the countdown expires with wait-for-end on; the media-change
     * subscription in onCreate then stops playback and clears it.
     */
    @PlayProcess
    private var isWaitingForEnd: Boolean = false

    @MultipleProcess
    fun changeActivateType(activateType: Int) {
        // The observable's callback then persists and forwards the flag in the main process, or
        // drops a pending wait in the play process.
        observableIsSetToWaitForEnd.set(activateType == ACTIVATE_TYPE_WAIT_FOR_END)
    }

    @MultipleProcess
    fun changeWaitingTime(waitingTimeInMin: Long) {
        // In the main process the callback forwards the gap to the play process, whose own
        // callback starts or stops the countdown.
        observableWaitingTimeGapInMin.set(waitingTimeInMin)
    }

    // 定时播放开启，选择播完后停止时为 true，本值仅在播放进程生效。
    fun isWaitingForPlayingEnd() = isOpen() && isWaitingForEnd

    @MultipleProcess
    fun getWaitingTimeChangedEvents(): io.reactivex.Observable<WaitingTimeChangedEvent> {
        return _waitingTimeChangedEventSource.distinctUntilChanged()
    }

    @MultipleProcess
    fun getCountDownEvents(): io.reactivex.Observable<CountDownEvent> {
        return _countDownEventSource.distinctUntilChanged()
    }

    fun getWaitingTimeGapInMin() = observableWaitingTimeGapInMin.get()

    /**
     * True for gap 0 and above; both sentinels are negative and so read as closed.
     */
    fun isOpen() = getWaitingTimeGapInMin() > -1L

    fun isSetToWaitForEnd() = observableIsSetToWaitForEnd.get()

    // 取消定时
    @MainProcess
    fun cancel() {
        L.info(TAG, "[cancel]")
        // -1 passes the main-process forward check, so the play process stops its countdown and
        // clears any pending wait-for-end stop.
        observableWaitingTimeGapInMin.set(MANUAL_NOT_SET)
    }

    /**
     * Attaches process-specific subscriptions; must run once per process before anything else.
     */
    override fun onCreate(runtimeContext: RuntimeContext) {
        context = runtimeContext as DoubanFMContext

        sp = runtimeContext.rootContext.getSharedPreferences(SP_CLOSE_TIMING, Context.MODE_PRIVATE)
        // 定时退出业务的初始状态为 RESET
        observableWaitingTimeGapInMin.set(RESET)
        // Both initial values are set before the callbacks are attached, so startup neither writes
        // preferences nor forwards settings.
        observableIsSetToWaitForEnd.set(sp.getBoolean(KEY_WAIT_FOR_END, false))

        observableWaitingTimeGapInMin.addOnPropertyChangedCallback(waitingTimeGapObserver)
        observableIsSetToWaitForEnd.addOnPropertyChangedCallback(isSetToWaitForEndObserver)

        // 只在主进程生效, 更新player进程的定时退出业务的timeGapInMin
        if (runtimeContext.processInfo.isMainProcess()) {
            // 同步player进程的timeGapInMin
            disposableInMainProcess.add(getWaitingTimeChangedEvents()
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(TimeGapExtractor)
                    .filter(ResetPredicate)
                    .subscribe(Consumer {
                        // Only RESET gets here because of ResetPredicate, so the main process
                        // mirrors a finished or reset timer but ignores MANUAL_NOT_SET and active
                        // gaps echoed back. Setting RESET here is not sent back, since
                        // handleChangeOfWaitingTimeGap forwards only gaps of -1 or more.
                        observableWaitingTimeGapInMin.set(it)
                    }))
            // 监听来自player进程的定时发射器
            disposableInMainProcess.add(BaseContext.getInstance().getManager(EventInterProcessSync::class.java)
                    .registerHandlerDisposable(CloseTimingManager::class.java) { obj, method, _ ->
                        if (method == INTER_PROCESS_EVENT_WAITING_TIME_CHANGED_OF_CLOSE_TIMING && obj is WaitingTimeChangedEvent) {
                            // Events from the play process are re-emitted locally for the
                            // subscription above and for subscribers of the getters.
                            _waitingTimeChangedEventSource.onNext(obj)
                        }
                        if (method == INTER_PROCESS_EVENT_COUNTDOWN_EVENT && obj is CountDownEvent) {
                            _countDownEventSource.onNext(obj)
                        }
                    })
            // 共享主进程的设置参数到player进程
            disposableInMainProcess.addAll(
                    BaseContext.getInstance().getManager(EventInterProcessSync::class.java)
                            .registerSender(CloseTimingManager::class.java,
                                    _playProcessChangeActivateTypeSource,
                                    INTER_PROCESS_CHANGE_ACTIVATE_TYPE),
                    BaseContext.getInstance().getManager(EventInterProcessSync::class.java)
                            .registerSender(CloseTimingManager::class.java,
                                    _playProcessChangeWaitingTimeSource,
                                    INTER_PROCESS_CHANGE_WAITING_TIME)
            )
        }
        if (runtimeContext.processInfo.isPlayProcess()) {
            // 监听当前播放媒体的变化，若在等待播放结束，则停止播放并重置
            disposableInPlayProcess.add(BaseContext.getInstance().getManager(IAudioMediaPlayManager::class.java)
                    .eventDispatcher
                    .playMediaState()
                    .filter(PlayingStatePredicate)
                    .map(MediaInfoExtractor)
                    .distinctUntilChanged()
                    .filter(Predicate {
                        // The steps above keep events whose playState is 2 and pass one only when
                        // its media info differs, by equals, from the previous one; this filter
                        // then lets it through only after the countdown expired in wait-for-end
                        // mode.
                        isWaitingForPlayingEnd()
                    })
                    .subscribe(Consumer {
                        L.info(TAG, "[SongPlayEventManager.currentMedia] currentMedia changed and waiting for end, STOP and reset")
                        try {
                            // Sends PlaybackControlRequest with code 4; a failure is only logged,
                            // and the timer is still reset below.
                            runtimeContext.getManager(IAudioMediaPlayManager::class.java)
                                    .mediaRequest(PlaybackControlRequest(4))
                        } catch (e: Exception) {
                            L.warn(TAG, "[execClose] failed to exec close", e)
                        }

                        // RESET fires the gap callback, which notifies the main process; clearing
                        // isWaitingForEnd keeps the next media change from stopping playback
                        // again.
                        observableWaitingTimeGapInMin.set(RESET)
                        isWaitingForEnd = false

                    })
            )

            // 监听来自主进程的参数改变
            disposableInPlayProcess.add(BaseContext.getInstance().getManager(EventInterProcessSync::class.java)
                    .registerHandlerDisposable(CloseTimingManager::class.java) { obj, method, _ ->
                        if (method == INTER_PROCESS_CHANGE_ACTIVATE_TYPE && obj is ChangeActivateTypeParams) {
                            // Setting the observables here runs the play-process branches of the
                            // change handlers, which start or cancel the countdown.
                            changeActivateType(obj.activateType)
                        }
                        if (method == INTER_PROCESS_CHANGE_WAITING_TIME && obj is ChangeWaitingTimeParams) {
                            changeWaitingTime(obj.waitingTimeInMin)
                        }
                    })
            // 将变化主动同步主进程
            disposableInPlayProcess.addAll(
                    BaseContext.getInstance().getManager(EventInterProcessSync::class.java)
                            .registerSender(CloseTimingManager::class.java,
                                    _waitingTimeChangedEventSource,
                                    INTER_PROCESS_EVENT_WAITING_TIME_CHANGED_OF_CLOSE_TIMING),
                    BaseContext.getInstance().getManager(EventInterProcessSync::class.java)
                            .registerSender(CloseTimingManager::class.java,
                                    _countDownEventSource,
                                    INTER_PROCESS_EVENT_COUNTDOWN_EVENT)
            )
        }

        // Seeds the subject with RESET so subscribers get a value at once; in the main process it
        // passes ResetPredicate, but setting RESET again changes nothing.
        _waitingTimeChangedEventSource.onNext(WaitingTimeChangedEvent(RESET, RESET, false))
    }

    override fun onDestroy(runtimeContext: RuntimeContext) {
        // Callbacks are removed first so that later sets no longer start countdowns or send
        // events.
        observableWaitingTimeGapInMin.removeOnPropertyChangedCallback(waitingTimeGapObserver)
        observableIsSetToWaitForEnd.removeOnPropertyChangedCallback(isSetToWaitForEndObserver)

        if (context.processInfo.isMainProcess()) {
            if (!disposableInMainProcess.isDisposed) {
                disposableInMainProcess.dispose()
            }
        }
        if (context.processInfo.isPlayProcess()) {
            if (!disposableInPlayProcess.isDisposed) {
                disposableInPlayProcess.dispose()
            }
            // The countdown is not part of disposableInPlayProcess, so it is disposed separately.
            cancelCountDownAndExecDisposable()
        }
    }

    override fun onTrackEnded(list: MediaList, currentTrack: Track, currentIndex: Int): Boolean {
        L.info(TAG, "[onTrackEnded] waitingForEnd true, update to next song but not start playing")
        // Always returns false and only logs; it does not read the timer state.
        return false
    }

    private fun cancelCountDownAndExecDisposable() {
        // Does nothing when no countdown exists.
        countDownAndExecDisposable?.run {
            if (!isDisposed) {
                dispose()
            }
            countDownAndExecDisposable = null
        }
    }

    /**
     * With wait-for-end on, the gap is left as is, so isOpen stays true and the media-change
     * subscription in onCreate performs the stop. Otherwise the gap is reset first, which notifies
     * the main process, and then PlaybackControlRequest with code 2 is sent.
     */
    private fun execClose() {
        if (context.processInfo.isPlayProcess()) {
            // Disposes the countdown that called this, so no further ticks arrive.
            cancelCountDownAndExecDisposable()

            if (observableIsSetToWaitForEnd.get()) {
                L.info(TAG, "[execClose] waitingForEnd true, so wait for playing end")
                isWaitingForEnd = true
            } else {
                L.info(TAG, "[execClose] execute pause immediately")
                observableWaitingTimeGapInMin.set(RESET)
                try {
                    context.getManager(IAudioMediaPlayManager::class.java)
                            .mediaRequest(PlaybackControlRequest(2))
                } catch (e: Exception) {
                    L.warn(TAG, "[execClose] failed to exec close", e)
                }
            }
        } else {
            L.error(TAG, "[execClose] must only be called in player process!!")
        }
    }

    private fun handleChangeOfIsSetToWaitForEnd() {
        if (context.processInfo.isMainProcess()) {
            // Only the main process persists the flag, then forwards it to the play process as an
            // int activate type.
            sp.edit().putBoolean(KEY_WAIT_FOR_END, observableIsSetToWaitForEnd.get()).apply()
            _playProcessChangeActivateTypeSource.onNext(ChangeActivateTypeParams(
                    if (observableIsSetToWaitForEnd.get())
                        ACTIVATE_TYPE_WAIT_FOR_END else ACTIVATE_TYPE_IMMEDIATE_PAUSE))
        } else if (context.processInfo.isPlayProcess()) {
            L.info(TAG, "[handleChangeOfIsSetToWaitForEnd] in player process, isSetToWaitForEnd: ${observableIsSetToWaitForEnd.get()}")
            if (!observableIsSetToWaitForEnd.get()) {
                // 关闭等待歌曲结束模式时，不再等待当前歌曲播完
                isWaitingForEnd = false
            }
        }
    }

    private fun handleChangeOfWaitingTimeGap() {
        val waitingTimeGap = observableWaitingTimeGapInMin.get()
        if (context.processInfo.isPlayProcess()) {
            // Any running countdown is stopped first, so a new gap restarts at its full length
            // instead of running beside the old timer.
            cancelCountDownAndExecDisposable()

            // RESET leaves isWaitingForEnd unchanged and only notifies the main process.
            if (waitingTimeGap == RESET) {
                L.info(TAG, "[handleChangeOfWaitingTimeGap] in player process, reset. isSetToWaitForEnd : ${observableIsSetToWaitForEnd.get()}")
                try {
                    _waitingTimeChangedEventSource.onNext(WaitingTimeChangedEvent(RESET, RESET, false))
                } catch (e: Exception) {
                    L.error(TAG, e, "[isPlayerProcess] failed to notify main process RESET")
                }
            } else if (waitingTimeGap == MANUAL_NOT_SET) {
                L.info(TAG, "[handleChangeOfWaitingTimeGap] in player process, manual not set. isSetToWaitForEnd : ${observableIsSetToWaitForEnd.get()}")
                // A manual cancel also drops a pending wait-for-end stop.
                isWaitingForEnd = false
                try {
                    _waitingTimeChangedEventSource.onNext(WaitingTimeChangedEvent(MANUAL_NOT_SET, MANUAL_NOT_SET, false))
                } catch (e: Exception) {
                    L.error(TAG, e, "[isPlayerProcess] failed to notify main process MANUAL_NOT_SET")
                }
            } else {
                L.info(TAG, "[handleChangeOfWaitingTimeGap] in player process, waitingTimeGap: $waitingTimeGap min isSetToWaitForEnd : ${observableIsSetToWaitForEnd.get()}")
                try {
                    // Projected close time in ms; e.g. a 30-minute gap gives now plus 1,800,000.
                    _waitingTimeChangedEventSource.onNext(WaitingTimeChangedEvent(
                            System.currentTimeMillis() + waitingTimeGap * 1000 * 60,
                            waitingTimeGap, isCustomTimeGap(waitingTimeGap)))
                } catch (e: Exception) {
                    L.error(TAG, e, "[isPlayerProcess] failed to notify main process (else)")
                }

                val totalSeconds: Long = waitingTimeGap * 60
                // interval(0, 1, SECONDS) emits 0 at once and then 1, 2, and so on, and
                // RemainingSecondsMapper turns these into remaining seconds. For 15 minutes
                // totalSeconds is 900, so ticks give 900 down to 0 and then -1 about 901 seconds
                // in, which passes ManualNotSetPredicate and calls execClose. Ticks are observed
                // on the main thread, so the events and execClose run there.
                countDownAndExecDisposable = io.reactivex.Observable.interval(0, 1, TimeUnit.SECONDS)
                        .map(RemainingSecondsMapper(totalSeconds))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(Consumer {
                            try {
                                // doOnNext sits before the filter, so the final -1 tick is also
                                // reported as a CountDownEvent.
                                _countDownEventSource.onNext(
                                        CountDownEvent(it.toInt(), waitingTimeGap,
                                                isCustomTimeGap(waitingTimeGap), isSetToWaitForEnd()))
                            } catch (e: Exception) {
                                L.error(TAG, e, "[isPlayerProcess] failed to notifyCountDownEventOfCloseTiming")
                            }
                        })
                        .filter(ManualNotSetPredicate)
                        .subscribe(Consumer {
                            execClose()
                        })
            }
        } else if (context.processInfo.isMainProcess()) {
            if (waitingTimeGap == RESET) {
                L.info(TAG, "[handleChangeOfWaitingTimeGap] in main process, reset. isSetToWaitForEnd : ${observableIsSetToWaitForEnd.get()}")
            } else if (waitingTimeGap == MANUAL_NOT_SET) {
                L.info(TAG, "[handleChangeOfWaitingTimeGap] in main process, manual not set. isSetToWaitForEnd : ${observableIsSetToWaitForEnd.get()}")
            } else {
                L.info(TAG, "[handleChangeOfWaitingTimeGap] in main process, waitingTimeGap: $waitingTimeGap min isSetToWaitForEnd : ${observableIsSetToWaitForEnd.get()}")
            }

            // Gaps of -1 and above are forwarded, but RESET (-2) is not, so a RESET mirrored from
            // the play process is not sent back to it.
            if (waitingTimeGap >= MANUAL_NOT_SET) {
                _playProcessChangeWaitingTimeSource.onNext(ChangeWaitingTimeParams(waitingTimeGap))
            }
        }
    }

    /**
     * Called only with gaps of zero or more, where membership in the presets decides the flag.
     */
    private fun isCustomTimeGap(timeGapInMin: Long) = NORMAL_TIME_GAP_CHOICES.contains(timeGapInMin).not()

    /**
     * Routes data-binding callbacks to the change handlers; as an inner class it reaches the
     * manager's state.
     */
    private inner class WaitingTimeGapObserver : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            handleChangeOfWaitingTimeGap()
        }
    }

    private inner class IsSetToWaitForEndObserver : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            handleChangeOfIsSetToWaitForEnd()
        }
    }

    private class RemainingSecondsMapper(private val totalSeconds: Long) : Function<Long, Long> {
        /**
         * Elapsed seconds t become totalSeconds - t, which goes negative once time runs out.
         */
        override fun apply(t: Long) = totalSeconds - t
    }

    private object ManualNotSetPredicate : Predicate<Long> {
        /**
         * Passes only once remaining seconds reach -1 or lower.
         */
        override fun test(t: Long) = t <= MANUAL_NOT_SET
    }

    private object TimeGapExtractor : Function<WaitingTimeChangedEvent, Long> {
        override fun apply(t: WaitingTimeChangedEvent) = t.timeGapInMin
    }

    private object ResetPredicate : Predicate<Long> {
        override fun test(t: Long) = t == RESET
    }

    private object PlayingStatePredicate : Predicate<MediaPlayStateEvent> {
        /**
         * Keeps only play-state events whose playState is 2.
         */
        override fun test(t: MediaPlayStateEvent) = t.playState == 2
    }

    private object MediaInfoExtractor : Function<MediaPlayStateEvent, PlayMediaInfo> {
        override fun apply(t: MediaPlayStateEvent) = t.playMediaInfo
    }
}
