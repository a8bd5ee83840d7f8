/*
 * Reports each newly started song from the play process by watching play-state events of the
 * remote audio play manager and sending one listen-history request per new song, then adding trial
 * quota for it. `registerBusinessReport` chains three subscriptions: the remote manager lookup,
 * then its play-state stream, then one request Single for each report, and all of them are held in
 * the single `CompositeDisposable`. `lastSongId` is the shared state that stops the same song
 * being reported twice in a row. `onCreate` starts the chain and `onDestroy` disposes everything
 * in it.
 */
package com.tencent.blackkey.backend.playback

import com.tencent.blackkey.backend.adapters.ipc.annotations.PlayProcess
import com.tencent.blackkey.backend.config.MediaType
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.backend.frameworks.media.extra.AudioPlayExtraInfoManager
import com.tencent.blackkey.backend.frameworks.network.NetErrorHook
import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.network.NetworkError
import com.tencent.blackkey.backend.playback.trial.SongTrialManager
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.JsonRequestParams as JsonUtils
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.utils.SongIdConverter
import com.tencent.component.song.SongId
import com.tencent.qqmusiccommon.cgi.request.JsonRequest
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback
import com.tencent.qqmusicplayerprocess.network.MusicRequestSender
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

@PlayProcess
class AudioPlayerHostPlayProcess : IManager {
    companion object {
        const val TAG = "AudioPlayerHostPlayProcess"
    }

    /**
     * Empty type used only as the response class given to `ResponseCallback`, so a successful
     * reply is just a signal with no fields read.
     */
    class ReportResponse

    /**
     * Id of the last song reported; it is read and written only inside the play-state subscriber.
     */
    private var lastSongId: SongId? = null

    /**
     * Holds the manager subscription, the play-state subscription and every in-flight report
     * request, so one `clear()` in `onDestroy` cancels all of them.
     */
    private val disposable = CompositeDisposable()

    /**
     * The play-state subscription is nested inside the remote-manager subscription, so events are
     * watched only after the manager has been delivered.
     */
    private fun registerBusinessReport() {
        disposable.add(
            FrameworkRuntime.from(BaseContext.getInstance())
                .getRemoteManager(IAudioMediaPlayManager::class.java)
                .subscribe({ m ->
                    disposable.add(
                        m.eventDispatcher.playMediaState().subscribe({ event ->
                            // play states 0 and 4 reset the last reported song, state 2 reports a new one
                            if (event.playState == 0 || event.playState == 4) {
                                lastSongId = null
                            } else if (event.playState == 2) {
                                val id = SongIdConverter.fromPlayMediaInfo(event.playMediaInfo)
                                val uri = event.playMediaInfo.uri
                                // A report happens only for a non-null id of a formal type that
                                // differs from the last reported one; repeated state-2 events for
                                // the same song are skipped.
                                if (id != null && id != lastSongId && id.type.formal) {
                                    L.i(TAG, "[registerBusinessReport] get new song: $id")
                                    val extraInfo =
                                        BaseContext.getInstance().getManager(AudioPlayExtraInfoManager::class.java)
                                            .getExtraInfo(event.playMediaInfo.id)

                                    // the request path is split into module and method
                                    val requestPath = "fm.mooProfile.UserHistorySvr.AddListenHistory".split(".")
                                    // For "fm.mooProfile.UserHistorySvr.AddListenHistory",
                                    // `method` becomes "AddListenHistory" and `module` becomes
                                    // "fm.mooProfile.UserHistorySvr".
                                    val method = requestPath.last()
                                    val module = requestPath.dropLast(1).joinToString(".")
                                    val params = JsonUtils.Json.ObjectBuilder().build {
                                        put("songId", id.id)
                                        put("songType", id.type.value)
                                        if (extraInfo != null) {
                                            // A negative source type falls back to
                                            // `MediaType.SONG.id`; for example, -1 is sent as the
                                            // song type, while 0 or any positive value is sent
                                            // unchanged.
                                            put("sourceType", extraInfo.sourceType.let {
                                                if (it < 0) MediaType.SONG.id else it
                                            })
                                            put("sourceId", extraInfo.sourceId)
                                        } else {
                                            // Without extra info, the request still carries a song
                                            // source type and a source id of 0.
                                            put("sourceType", MediaType.SONG.id)
                                            put("sourceId", 0)
                                        }
                                    }
                                    // When the builder yields null, the request is created with no
                                    // parameters.
                                    val requestArgs = (if (params == null) {
                                        MusicRequestFactory.create(module, method)
                                    } else {
                                        MusicRequestFactory.create(module, method, JsonRequest.fromParams(params))
                                    }).buildRequest()
                                    // Needed so `doFinally` can remove this request's subscription
                                    // from the composite once it ends; it is assigned only after
                                    // `subscribe` returns.
                                    var report: Disposable? = null
                                    val subscribed =
                                        Single.create(object : SingleOnSubscribe<ReportResponse> {
                                            // -1 means the request has not been sent yet, so there
                                            // is no id to cancel.
                                            var requestId = -1

                                            override fun subscribe(emitter: SingleEmitter<ReportResponse>) {
                                                // Registered before sending; if the Single is
                                                // disposed before `send` returns an id, `requestId`
                                                // is still -1 and nothing is cancelled.
                                                emitter.setCancellable {
                                                    if (requestId != -1) {
                                                        MusicRequestSender.cancel(requestId)
                                                    }
                                                }
                                                requestId = MusicRequestFactory.send(
                                                    requestArgs,
                                                    object : ResponseCallback<ReportResponse>(ReportResponse::class.java) {
                                                        override fun onSuccess(data: ReportResponse) {
                                                            emitter.onSuccess(data)
                                                        }

                                                        override fun onError(errorCode: Int) {
                                                            // A network failure becomes NetworkError; any other
                                                            // code becomes CgiResponse carrying that
                                                            // code.
                                                            if (NetworkCodes.isNetworkError(errorCode)) {
                                                                emitter.onError(NetworkError())
                                                            } else {
                                                                emitter.onError(CgiResponse(null, errorCode))
                                                            }
                                                        }
                                                    })
                                            }
                                        }).doOnError {
                                            // Every failure, network or CGI, is passed to the
                                            // shared network error hook before the error logger
                                            // runs.
                                            NetErrorHook.onNetError(it)
                                        }.doFinally {
                                            report?.let { disposable.delete(it) }
                                        }.subscribe({
                                            L.d(TAG, "[registerBusinessReport] request SUCCESS", it)
                                        }, {
                                            L.e(TAG, "[registerBusinessReport] request FAIL", it)
                                        })
                                    report = subscribed
                                    disposable.add(subscribed)
                                    // If the request finished synchronously, `doFinally` ran while
                                    // `report` was still null and removed nothing, so the finished
                                    // subscription is deleted here instead.
                                    if (subscribed.isDisposed) {
                                        disposable.delete(subscribed)
                                    }

                                    // add quota
                                    BaseContext.getInstance().getManager(SongTrialManager::class.java)
                                        .addQuota(id, uri)

                                    // Set right after the request is started, not when it
                                    // succeeds, so a failed report is not retried for the same
                                    // song.
                                    lastSongId = id
                                }
                            }
                        }, {
                            L.e(TAG, "[registerBusinessReport] playMediaState FAIL", it)
                        })
                    )
                }, {
                    L.e(TAG, "[registerBusinessReport] remoteManager FAIL", it)
                })
        )
    }

    override fun onCreate(context: RuntimeContext) {
        registerBusinessReport()
    }

    override fun onDestroy(context: RuntimeContext) {
        // `clear()` disposes every held subscription and leaves the composite usable, so a later
        // `onCreate` can register again.
        disposable.clear()
    }
}
