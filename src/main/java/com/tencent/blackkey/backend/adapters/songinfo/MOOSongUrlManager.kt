/*
 * Answers the streaming layer's song URL and vkey lookups by turning each protocol call into a
 * network request wrapped in an RxJava Single. The JSON calls build a VkeyRequest from the
 * ProtocolRequest and emit a ProtocolResponse, while the struct calls send a JceStruct and emit an
 * EVkeyValidateRsp. Each Single sends its request only when subscribed, keeps the returned request
 * id so that disposing the Single cancels the request in flight, and passes every error to
 * NetErrorHook before handing it on. Error codes that NetworkCodes classes as network errors
 * become NetworkError, and all other codes become CgiResponse errors.
 */
package com.tencent.blackkey.backend.adapters.songinfo

import com.google.gson.annotations.SerializedName
import com.qq.taf.jce.JceStruct
import com.tencent.blackkey.backend.frameworks.network.NetErrorHook
import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.network.NetworkConfig
import com.tencent.blackkey.backend.frameworks.network.NetworkError
import com.tencent.blackkey.backend.frameworks.streaming.common.EncryptedSongProtocol
import com.tencent.blackkey.backend.frameworks.streaming.common.ProtocolRequest
import com.tencent.blackkey.backend.frameworks.streaming.common.ProtocolResponse
import com.tencent.blackkey.backend.frameworks.streaming.common.SongUrlManager
import com.tencent.blackkey.backend.user.MOOUserManagerHost
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.jce.vkey.EVkeyValidateReq
import com.tencent.jce.vkey.EVkeyValidateRsp
import com.tencent.qqmusiccommon.cgi.request.CgiRequest
import com.tencent.qqmusiccommon.cgi.request.JsonRequest
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback
import com.tencent.qqmusicplayerprocess.network.MusicRequest
import com.tencent.qqmusicplayerprocess.network.MusicRequestSender
import common.network.request.module.args.method.DefaultRequestMethod

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer

class MOOSongUrlManager : SongUrlManager() {

    /**
     * Takes the uin with its VIP flag from MOOUserManagerHost; the runtimeContext argument is
     * ignored.
     */
    override fun getUinInternal(runtimeContext: RuntimeContext): String {
        return BaseContext.getInstance().getManager(MOOUserManagerHost::class.java).getUinWithVipFlag()
    }

    /**
     * Returns a new SongUrlRequester on every call; the requester keeps no state between calls.
     */
    override fun getProtocol(): EncryptedSongProtocol {
        return SongUrlRequester()
    }

    class SongUrlRequester : EncryptedSongProtocol {

        /**
         * The two JSON lookups both go through requestJson and differ only in the module and
         * method names sent to the server.
         */
        override fun getDownUrl(request: ProtocolRequest): Single<ProtocolResponse> = requestJson(
            "fm.fmVkey.GetDownUrl",
            "CgiGetDownUrl",
            VkeyRequest.create(request)
        )

        override fun getVkey(request: ProtocolRequest): Single<ProtocolResponse> = requestJson(
            "fm.fmVkey.GetVkey",
            "UrlGetVkey",
            VkeyRequest.create(request)
        )

        private fun requestJson(module: String, method: String, request: VkeyRequest): Single<ProtocolResponse> {
            // The priority is set on the built request before it is wrapped, because the request
            // is only sent later, when the Single is subscribed.
            return MusicRequestFactory.create(module, method, JsonRequest.fromObject(request)).buildRequest().also {
                // high priority
                it.setPriority(3)
            }.observableDispatcherJsonResponse().doOnError(JsonNetErrorConsumer)
        }

        override fun getEDownUrl(req: EVkeyValidateReq): Single<EVkeyValidateRsp> = requestStruct(
            "fm.fmVkey.GetEDownUrl", "CgiGetEDownUrl", req
        )

        override fun getEVkey(req: EVkeyValidateReq): Single<EVkeyValidateRsp> = requestStruct(
            "fm.fmVkey.GetEVkey", "CgiGetEVkey", req
        )

        /**
         * Uses the GET request method and calls prepare() at once, so preparation happens when the
         * Single is created even if nobody ever subscribes to it.
         */
        private fun requestStruct(module: String, method: String, struct: JceStruct): Single<EVkeyValidateRsp> {
            val networkConfig = NetworkConfig

            val args = MusicRequestFactory.createArgs()
                .setMethod(DefaultRequestMethod.get())

            val request = args.addModule(CgiRequest.create(module, method)
                    .apply {
                        setStruct(struct)
                    }
                )
                .buildRequest()

            request.prepare()

            return request
                .observeDispatchStructResponse()
                .doOnError(JceNetErrorConsumer)
        }

        /**
         * Each Single holds one instance of this class, so a second subscription sends the request
         * again and overwrites requestId with the new id.
         */
        private class RequestSubscriber(private val request: MusicRequest) : SingleOnSubscribe<ProtocolResponse> {

            private class JsonResponseCallback(
                private val emitter: SingleEmitter<ProtocolResponse>,
                clazz: Class<*>) : ResponseCallback<ProtocolResponse>(clazz) {

                override fun onSuccess(response: ProtocolResponse?) {
                    emitter.onSuccess(response as ProtocolResponse)
                }

                /**
                 * For example, a code that NetworkCodes counts as a network error reaches
                 * subscribers as NetworkError, and any other code arrives as a CgiResponse
                 * carrying that code.
                 */
                override fun onError(errorCode: Int) {
                    when {
                        NetworkCodes.isNetworkError(errorCode) -> emitter.onError(NetworkError())
                        else -> emitter.onError(CgiResponse(null, errorCode))
                    }
                }
            }

            /**
             * -1 means no request has been sent yet; MusicRequestFactory.send replaces it with the
             * id of the request.
             */
            private var requestId = -1

            fun getRequestId() = requestId

            override fun subscribe(emitter: SingleEmitter<ProtocolResponse>) {
                // The cancel action is registered before sending, and while requestId is still -1
                // it does nothing, so a disposal that comes before send returns cancels nothing.
                emitter.setCancellable {
                    when (requestId == -1) {
                        true -> {
                        }
                        false -> MusicRequestSender.cancel(requestId)
                    }
                }
                requestId = MusicRequestFactory.send(
                    request, JsonResponseCallback(emitter, ProtocolResponse::class.java)
                )
            }
        }

        /**
         * Only reports the error; since it is attached with doOnError, the error still reaches the
         * subscriber unchanged.
         */
        private object JsonNetErrorConsumer : Consumer<Throwable> {

            override fun accept(e: Throwable) {
                NetErrorHook.onNetError(e)
            }
        }

        private fun MusicRequest.observableDispatcherJsonResponse(): Single<ProtocolResponse> {
            return Single.create(RequestSubscriber(this))
        }

        /**
         * Works like RequestSubscriber, but for struct responses, with the same -1 sentinel and
         * the same cancel-on-dispose behaviour.
         */
        private class JceRequestSubscriber(private val request: MusicRequest) : SingleOnSubscribe<EVkeyValidateRsp> {

            private class JceResponseCallback(
                private val emitter: SingleEmitter<EVkeyValidateRsp>,
                clazz: Class<*>) : ResponseCallback<EVkeyValidateRsp>(clazz) {

                override fun onSuccess(response: EVkeyValidateRsp?) {
                    emitter.onSuccess(response as EVkeyValidateRsp)
                }

                override fun onError(errCode: Int) {
                    when {
                        NetworkCodes.isNetworkError(errCode) -> emitter.onError(NetworkError())
                        else -> emitter.onError(CgiResponse(null, errCode))
                    }
                }
            }

            private var requestId = -1

            fun getRequestId() = requestId

            override fun subscribe(emitter: SingleEmitter<EVkeyValidateRsp>) {
                emitter.setCancellable {
                    when (requestId == -1) {
                        true -> {
                        }
                        false -> {
                            MusicRequestSender.cancel(requestId)
                        }
                    }
                }
                requestId = MusicRequestFactory.send(request, JceResponseCallback(emitter, EVkeyValidateRsp::class.java))
            }
        }

        private object JceNetErrorConsumer : Consumer<Throwable> {

            override fun accept(e: Throwable) {
                NetErrorHook.onNetError(e)
            }
        }

        private fun MusicRequest.observeDispatchStructResponse(): Single<EVkeyValidateRsp> {
            return Single.create(JceRequestSubscriber(this))
        }
    }

    /**
     * The SerializedName keys give the JSON field names Gson writes for these properties, so
     * renaming a Kotlin property does not change the request body.
     */
    class VkeyRequest(
        @SerializedName("uin")
        private val uin: String?,
        @SerializedName("guid")
        private val guid: String?,
        @SerializedName("songmid")
        private val songMid: List<String>,
        @SerializedName("songtype")
        private val songType: List<Int>,
        @SerializedName("filename")
        private val fileName: List<String>,
        @SerializedName("downloadfrom")
        private val downloadFrom: Int,
        @SerializedName("ctx")
        private val ctx: Int) {

        companion object {

            /**
             * Copies every field from the ProtocolRequest except the uin, which is first passed
             * through MOOUserManagerHost.getRawUin.
             */
            fun create(request: ProtocolRequest): VkeyRequest {
                return VkeyRequest(
                    BaseContext.getInstance().getManager(MOOUserManagerHost::class.java).getRawUin(request.uin),
                    request.guid,
                    request.songMid,
                    request.songType,
                    request.fileName,
                    request.downloadFrom,
                    request.ctx)
            }
        }
    }
}
