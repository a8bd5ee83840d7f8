/*
 * Sends a preloaded radio song list from the main process to the play process and reports back
 * that it was received. pushPreloadSongs stores the Single's emitter and pushes the bean. In the
 * play process, handlePush keeps the bean and answers with Callback(true), which
 * handlePushCallback delivers to the stored emitter. Later, consumePreloadSongs hands the bean out
 * once if the radio id matches. Only one bean and one emitter are held at a time, so a newer push
 * replaces an older one.
 */
package com.tencent.blackkey.backend.playback

import android.os.Parcelable

import com.tencent.blackkey.backend.adapters.ipc.annotations.MainProcess
import com.tencent.blackkey.backend.adapters.ipc.annotations.PlayProcess
import com.tencent.blackkey.backend.api.executors.media.PlayRadioExecutor
import com.tencent.blackkey.backend.usecases.event.EventInterProcessSync
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import kotlinx.android.parcel.Parcelize

/**
 * 同步多进程预加载列表的是哪个电台
 * */
class RadioPreloadSyncer : IManager {

    companion object {
        const val TAG = "Radio#PreloadSyncer"
        const val EVENT_PUSH = "RADIO_PRELOAD_EVENT_PUSH"
        const val EVENT_CALLBACK = "RADIO_PRELOAD_EVENT_CALLBACK"
    }

    /**
     * Every Callback built here carries true, since handlePush is the only place one is created.
     */
    @Parcelize
    private class Callback(val result: Boolean) : Parcelable

    /**
     * A single slot: set by handlePush and cleared by a matching consumePreloadSongs or by
     * onDestroy.
     */
    private var preloadRadioSongBean: PlayRadioExecutor.PreloadRadioSongBean? = null
    private val disposable = CompositeDisposable()

    private val pushSubject: PublishSubject<PlayRadioExecutor.PreloadRadioSongBean> = PublishSubject.create()
    private val callbackSubject: PublishSubject<Callback> = PublishSubject.create()

    /**
     * Holds the emitter of the most recent pushPreloadSongs subscription; handlePushCallback
     * completes whichever emitter is stored at that moment.
     */
    private var emitter: SingleEmitter<Boolean>? = null

    override fun onCreate(runtimeContext: RuntimeContext) {

        // The main process pushes beans and handles callbacks, and the play process does the
        // reverse; one process that is both hands each straight to the other side.
        if (runtimeContext.processInfo.isMainProcess() && runtimeContext.processInfo.isPlayProcess()) {
            // No IPC is needed here: the subjects are subscribed directly, so handlePush runs
            // synchronously inside pushSubject.onNext.
            disposable.addAll(pushSubject.subscribe { handlePush(it) }, callbackSubject.subscribe { handlePushCallback(it.result) })
        } else if (runtimeContext.processInfo.isMainProcess()) {
            // Main process: it listens for EVENT_CALLBACK and forwards pushSubject to the other
            // process as EVENT_PUSH.
            disposable.addAll(
                    BaseContext.get().getManager(EventInterProcessSync::class.java).registerHandlerDisposable(RadioPreloadSyncer::class.java) { obj, event, _ ->
                        if (obj is Callback && event == EVENT_CALLBACK) {
                            handlePushCallback(obj.result)
                        }
                    },
                    BaseContext.get().getManager(EventInterProcessSync::class.java).registerSender(RadioPreloadSyncer::class.java, pushSubject, EVENT_PUSH)
            )
        } else if (runtimeContext.processInfo.isPlayProcess()) {
            // Play process: it listens for EVENT_PUSH beans and sends callbackSubject back as
            // EVENT_CALLBACK.
            disposable.addAll(
                    BaseContext.get().getManager(EventInterProcessSync::class.java).registerHandlerDisposable(RadioPreloadSyncer::class.java) { obj, event, _ ->
                        if (obj is PlayRadioExecutor.PreloadRadioSongBean && event == EVENT_PUSH) {
                            handlePush(obj)
                        }
                    },
                    BaseContext.get().getManager(EventInterProcessSync::class.java).registerSender(RadioPreloadSyncer::class.java, callbackSubject, EVENT_CALLBACK)
            )
        }
    }

    override fun onDestroy(runtimeContext: RuntimeContext) {
        // Disposing stops both directions, and any unconsumed bean and pending emitter are dropped
        // without a reply.
        disposable.dispose()

        preloadRadioSongBean = null
        emitter = null
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    @PlayProcess
    fun consumePreloadSongs(radioId: Long): PlayRadioExecutor.PreloadRadioSongBean? {
        // Read into a local because the property is a var, which allows the null and id checks to
        // smart-cast.
        val bean = preloadRadioSongBean
        // Take-once semantics. If the stored bean has radioId 12, consumePreloadSongs(12) returns
        // it and empties the slot, and a second call returns null. consumePreloadSongs(13) returns
        // null and leaves the bean in place.
        if (bean != null && bean.radioId == radioId) {
            L.i(TAG, "[handlePushCallback] $radioId, ${bean.songIds.size} songs found")
            preloadRadioSongBean = null
            return bean
        }
        L.i(TAG, "[consumePreloadSongs] no preload songs for $radioId")
        return null
    }

    @PlayProcess
    fun handlePush(bean: PlayRadioExecutor.PreloadRadioSongBean) {
        // Overwrites any earlier bean that has not yet been consumed.
        this.preloadRadioSongBean = bean
        L.d(TAG, "[handlePush] radioId: ${bean.radioId}, songs: ${bean.songIds.size}")
        callbackSubject.onNext(Callback(true))
    }

    @MainProcess
    fun handlePushCallback(callback: Boolean) {
        L.i(TAG, "[handlePushCallback] $callback")
        // Before any push, or after onDestroy, emitter is null and the result is only logged. The
        // emitter is not cleared, and RxJava ignores onSuccess on an emitter that has already
        // completed.
        emitter?.onSuccess(callback)
    }

    @MainProcess
    fun pushPreloadSongs(bean: PlayRadioExecutor.PreloadRadioSongBean) = Single.create<Boolean> {
        emitter = it
        L.i(TAG, "[pushPreloadSongs] radioId: ${bean.radioId}, songs: ${bean.songIds.size}")
        pushSubject.onNext(bean)
    }
}
