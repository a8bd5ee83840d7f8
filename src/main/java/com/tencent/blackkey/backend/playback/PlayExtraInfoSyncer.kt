/*
 * Lets the main process fetch the PlayExtraInfo for a list of ids from the play process, and get
 * the answer back as a Single. getPlayExtraInfo stores the Single's emitter under a callback id
 * and sends a Request through pushSubject, which the main process registers as a sender under
 * GET_PLAY_EXTRA_INFO. In the play process, handlePush builds a Response and sends it on
 * callbackSubject under GET_PLAY_EXTRA_INFO_CALLBACK. The main process's handler passes that
 * Response to handleCallback, which completes the matching emitter and then drops it. onCreate has
 * to wire the subjects first, because a PublishSubject drops any Request sent before it has a
 * subscriber.
 */
package com.tencent.blackkey.backend.playback

import android.os.Parcelable
import android.os.SystemClock

import com.tencent.blackkey.backend.adapters.ipc.annotations.MainProcess
import com.tencent.blackkey.backend.adapters.ipc.annotations.PlayProcess
import com.tencent.blackkey.backend.frameworks.media.extra.AudioPlayExtraInfoManager
import com.tencent.blackkey.backend.frameworks.statistics.path.PlayExtraInfo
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

class PlayExtraInfoSyncer : IManager {

    companion object {
        const val TAG = "AudioPlay#PlayExtraInfoSyncer"

        const val GET_PLAY_EXTRA_INFO = "GET_PLAY_EXTRA_INFO"
        const val GET_PLAY_EXTRA_INFO_CALLBACK = "GET_PLAY_EXTRA_INFO_CALLBACK"
    }

    /**
     * callbackId pairs the reply with its waiting emitter. id is an ArrayList so the request can
     * be parcelled across processes.
     */
    @Parcelize
    class Request(val callbackId: Long, val id: ArrayList<Long>) : Parcelable

    /**
     * extraInfo holds one entry for each requested id, in request order, because handlePush adds
     * exactly one entry per id.
     */
    @Parcelize
    class Response(val callbackId: Long, val extraInfo: ArrayList<PlayExtraInfo>) : Parcelable

    private val disposable = CompositeDisposable()

    private val pushSubject: PublishSubject<Request> = PublishSubject.create()
    private val callbackSubject: PublishSubject<Response> = PublishSubject.create()

    /**
     * Maps callbackId to a waiting emitter. An entry is added only when the returned Single is
     * subscribed, is removed in handleCallback, and the whole map is cleared in onDestroy.
     */
    private val emitterMap = HashMap<Long, SingleEmitter<ArrayList<PlayExtraInfo>>>()

    @MainProcess
    fun getPlayExtraInfo(list: List<Long>): Single<ArrayList<PlayExtraInfo>> {
        // Copies into an ArrayList because Request needs one to be Parcelable.
        val arrayList = ArrayList<Long>().apply {
            addAll(list)
        }
        // Computed once per getPlayExtraInfo call rather than once per subscription, so every
        // subscriber of the same returned Single uses this id.
        val callbackId = SystemClock.elapsedRealtimeNanos() + arrayList.hashCode()
        // Single.create is lazy: nothing is stored or sent until the Single is subscribed.
        return Single.create { emitter ->
            L.i(TAG, "[getPlayExtraInfo] callbackId: $callbackId, arrayList: $arrayList")
            emitterMap[callbackId] = emitter
            pushSubject.onNext(Request(callbackId, arrayList))
        }
    }

    @PlayProcess
    fun handlePush(request: Request) {
        val arrayList = arrayListOf<PlayExtraInfo>()
        request.id.forEach {
            // A missing entry falls back to a default PlayExtraInfo so positions stay aligned. For
            // example, ids [7, 9] with only 9 known give [default, info for 9].
            val extraInfo = BaseContext.get().getManager(AudioPlayExtraInfoManager::class.java).getExtraInfo(it) ?: PlayExtraInfo()
            arrayList.add(extraInfo)
        }
        L.d(TAG, "[handlePush] callbackId: ${request.callbackId}")
        callbackSubject.onNext(Response(request.callbackId, arrayList))
    }

    @MainProcess
    fun handleCallback(response: Response) {
        L.i(TAG, "[handleCallback] callbackId: ${response.callbackId}, result: ${response.extraInfo.map { "${it.sourceType}-${it.sourceId}-${it.trace}" }}")
        // A callback id with no stored emitter, such as one arriving after onDestroy cleared the
        // map, is ignored here; the remove below is then a no-op.
        emitterMap[response.callbackId]?.onSuccess(response.extraInfo)
        emitterMap.remove(response.callbackId)
    }

    override fun onCreate(runtimeContext: RuntimeContext) {
        // Each process wires only its own half, and a process that is neither main nor play
        // registers nothing.
        if (runtimeContext.processInfo.isMainProcess()) {
            disposable.addAll(
                    BaseContext.get().getManager(EventInterProcessSync::class.java).registerHandlerDisposable(PlayExtraInfoSyncer::class.java) { obj, event, _ ->
                        if (obj is Response && event == GET_PLAY_EXTRA_INFO_CALLBACK) {
                            handleCallback(obj)
                        }
                    },
                    BaseContext.get().getManager(EventInterProcessSync::class.java).registerSender(PlayExtraInfoSyncer::class.java, pushSubject, GET_PLAY_EXTRA_INFO)
            )
        } else if (runtimeContext.processInfo.isPlayProcess()) {
            disposable.addAll(
                    BaseContext.get().getManager(EventInterProcessSync::class.java).registerHandlerDisposable(PlayExtraInfoSyncer::class.java) { obj, event, _ ->
                        if (obj is Request && event == GET_PLAY_EXTRA_INFO) {
                            handlePush(obj)
                        }
                    },
                    BaseContext.get().getManager(EventInterProcessSync::class.java).registerSender(PlayExtraInfoSyncer::class.java, callbackSubject, GET_PLAY_EXTRA_INFO_CALLBACK)
            )
        }
    }

    override fun onDestroy(runtimeContext: RuntimeContext) {
        // Disposing unhooks both the handler and the sender from EventInterProcessSync. Clearing
        // the map drops pending emitters without signalling them.
        disposable.dispose()
        emitterMap.clear()
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }
}
