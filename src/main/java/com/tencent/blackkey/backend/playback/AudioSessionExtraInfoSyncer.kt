/*
 * Lets the main process ask the play process for the `AudioSessionExtraInfo` of an id and get the
 * answer as a `Single`, over an inter-process event channel. The main process stores each pending
 * emitter under a callback id and pushes a `Request` through `pushSubject`. The play process
 * answers on `callbackSubject` with a `Response` carrying the same callback id. `handleCallback`
 * then completes and removes the matching emitter. `onCreate` must have registered the sender and
 * handler for the current process before any request can travel.
 */
package com.tencent.blackkey.backend.playback

import android.os.Parcelable
import android.os.SystemClock
import com.tencent.blackkey.backend.adapters.ipc.annotations.MainProcess
import com.tencent.blackkey.backend.adapters.ipc.annotations.PlayProcess
import com.tencent.blackkey.backend.frameworks.media.extra.AudioSessionExtraInfoManager
import com.tencent.blackkey.backend.frameworks.statistics.path.AudioSessionExtraInfo
import com.tencent.blackkey.backend.usecases.event.EventInterProcessSync
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import kotlinx.android.parcel.Parcelize

class AudioSessionExtraInfoSyncer : IManager {
    @Parcelize
    class Request(val callbackId: Long, val id: Long) : Parcelable

    @Parcelize
    class Response(val callbackId: Long, val extraInfo: AudioSessionExtraInfo) : Parcelable

    private val disposable = CompositeDisposable()

    private val pushSubject: PublishSubject<Request> = PublishSubject.create<Request>()
    private val callbackSubject: PublishSubject<Response> = PublishSubject.create<Response>()

    /**
     * Pending callers keyed by callback id; entries are added on subscribe and removed when a
     * reply arrives or the manager is destroyed.
     */
    private val emitterMap = hashMapOf<Long, SingleEmitter<AudioSessionExtraInfo>>()

    companion object {
        const val TAG = "AudioPlay#AudioSessionExtraInfoSyncer"

        const val GET_AUDIO_SESSION_EXTRA_INFO = "GET_AUDIO_SESSION_EXTRA_INFO"
        const val GET_AUDIO_SESSION_EXTRA_INFO_CALLBACK = "GET_AUDIO_SESSION_EXTRA_INFO_CALLBACK"
    }

    @MainProcess
    fun getAudioSessionExtraInfo(id: Long): Single<AudioSessionExtraInfo> {
        // The elapsed-time nanoseconds plus the id, computed once when the Single is built; for
        // example, 1000000 ns and id 7 give 1000007.
        val callbackId = SystemClock.elapsedRealtimeNanos() + id
        return Single.create<AudioSessionExtraInfo> {
            L.i(TAG, "[getPlayExtraInfo] callbackId: $callbackId, id: $id")

            // The emitter is stored before the request is pushed, so a reply can always find its
            // entry.
            emitterMap[callbackId] = it
            pushSubject.onNext(Request(callbackId, id))
        }
    }

    @MainProcess
    fun handleCallback(response: Response) {
        L.i(
            TAG, "[handleCallback] callbackId: ${response.callbackId}, " +
                "result: ${response.extraInfo.summary}"
        )

        // Replies with an unknown callback id are ignored.
        emitterMap[response.callbackId]?.onSuccess(response.extraInfo)
        emitterMap.remove(response.callbackId)
    }

    @PlayProcess
    fun handlePush(request: Request) {
        val extraInfo =
            BaseContext.getInstance().getManager(AudioSessionExtraInfoManager::class.java)
                .getExtraInfo(request.id) ?: AudioSessionExtraInfo()

        L.d(TAG, "[handlePush] callbackId: ${request.callbackId}")
        callbackSubject.onNext(Response(request.callbackId, extraInfo))
    }

    override fun onCreate(context: RuntimeContext) {
        // Only the main and play processes register anything; in other processes this manager
        // stays inert.
        if (context.processInfo.isMainProcess()) {
            disposable.addAll(
                BaseContext.getInstance().getManager(EventInterProcessSync::class.java)
                    .registerHandlerDisposable(AudioSessionExtraInfoSyncer::class.java) { event, tag, _ ->
                        if (event is Response && tag == GET_AUDIO_SESSION_EXTRA_INFO_CALLBACK) {
                            handleCallback(event)
                        }
                    },
                BaseContext.getInstance().getManager(EventInterProcessSync::class.java)
                    .registerSender(AudioSessionExtraInfoSyncer::class.java, pushSubject, GET_AUDIO_SESSION_EXTRA_INFO)
            )
        } else if (context.processInfo.isPlayProcess()) {
            disposable.addAll(
                BaseContext.getInstance().getManager(EventInterProcessSync::class.java)
                    .registerHandlerDisposable(AudioSessionExtraInfoSyncer::class.java) { event, tag, _ ->
                        if (event is Request && tag == GET_AUDIO_SESSION_EXTRA_INFO) {
                            handlePush(event)
                        }
                    },

                BaseContext.getInstance().getManager(EventInterProcessSync::class.java)
                    .registerSender(
                        AudioSessionExtraInfoSyncer::class.java,
                        callbackSubject, GET_AUDIO_SESSION_EXTRA_INFO_CALLBACK
                    )
            )
        }
    }

    override fun onDestroy(context: RuntimeContext) {
        disposable.clear()
        // Pending Singles whose emitters are dropped here never receive a result.
        emitterMap.clear()
    }
}
