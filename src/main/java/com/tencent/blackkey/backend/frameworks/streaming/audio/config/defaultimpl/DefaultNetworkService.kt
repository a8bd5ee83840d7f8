/*
 * Implements the player network contract on top of the music request sender. Each request is built
 * when the method is called, then wrapped in an RxJava Single whose subscriber sends it and turns
 * callback results into success or error. Every error passes through NetErrorHook before it
 * reaches the caller, and handleUrlError then maps those errors to integer codes. The restriction
 * and lifecycle methods do nothing.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl

import com.qq.taf.jce.JceStruct
import com.tencent.blackkey.backend.frameworks.network.NetErrorHook
import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.network.NetworkError
import com.tencent.blackkey.apn.restrict.RestrictType
import com.tencent.blackkey.backend.frameworks.streaming.audio.config.PlayerNetworkService
import com.tencent.blackkey.backend.frameworks.streaming.common.ProtocolRequest
import com.tencent.blackkey.backend.frameworks.streaming.common.ProtocolResponse
import com.tencent.blackkey.common.frameworks.moduler.Implementation
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.jce.vkey.EVkeyValidateRsp
import com.tencent.qqmusiccommon.cgi.request.CgiRequest
import com.tencent.qqmusiccommon.cgi.request.JsonRequest
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback
import com.tencent.qqmusicplayerprocess.network.MusicRequest
import com.tencent.qqmusicplayerprocess.network.MusicRequestSender
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Cancellable
import io.reactivex.functions.Consumer
import common.network.request.module.args.method.DefaultRequestMethod

@Implementation
class DefaultNetworkService : PlayerNetworkService {
    override fun onCreate(context: RuntimeContext) {
        // ignore
    }

    override fun onDestroy(context: RuntimeContext) {
        // ignore
    }

    /**
     * All three restriction methods are empty, so this implementation never enforces, stores or
     * clears any RestrictType limit.
     */
    override fun ensureNoRestrict(restrict: RestrictType) {
        // ignore
    }

    override fun setRestrict(restrict: RestrictType, value: Long) {
        // ignore
    }

    override fun clearRestrict(restrict: RestrictType) {
        // ignore
    }

    /**
     * Maps an error to an int. A CgiResponse with a nonzero code returns that code, for example
     * 401. With a null or zero code it looks at its module response: it returns 29 when there is
     * none and returns the module code when that code is outside 200..299, for example 404.
     * Anything else, including a module code of 200 or a throwable that is not a CgiResponse,
     * returns 30.
     */
    override fun handleUrlError(e: Throwable): Int {
        if (e is CgiResponse) {
            val code = e.code
            if (code == null || code == 0) {
                // no module response available
                val resp = e.moduleResp ?: return 29
                if (resp.code < 200 || resp.code >= 300) {
                    return resp.code
                }
            } else {
                return code
            }
        }
        return 30
    }

    /**
     * Builds a GET request holding one CGI module for the given struct and prepares it right away.
     * Nothing is sent until the returned Single is subscribed, and each subscription sends this
     * same request again.
     */
    override fun requestJce(moduleName: String, methodName: String, jceStruct: JceStruct): Single<EVkeyValidateRsp> {
        val args = MusicRequestFactory.createArgs()
            .setMethod(DefaultRequestMethod.get())
        val cgiRequest = CgiRequest.create(moduleName, methodName)
        cgiRequest.setStruct(jceStruct)
        val musicRequest = args
            .addModule(cgiRequest)
            .buildRequest()
        musicRequest.prepare()
        return Single.create(JceSubscriber(musicRequest))
            .doOnError(JceNetErrorConsumer)
    }

    override fun requestProtocol(moduleName: String, methodName: String, request: ProtocolRequest): Single<ProtocolResponse> {
        // Serialises the request object into a JSON module request and sets its priority before
        // wrapping it, and sending again waits for a subscription.
        val musicRequest = MusicRequestFactory.create(moduleName, methodName, JsonRequest.fromObject(request))
            .buildRequest()
        musicRequest.setPriority(3)
        return Single.create(ProtocolSubscriber(musicRequest))
            .doOnError(ProtocolNetErrorConsumer)
    }

    class JceSubscriber(private val request: MusicRequest) : SingleOnSubscribe<EVkeyValidateRsp> {
        /**
         * Holds the id returned by the most recent send, and -1 means no id has been stored yet.
         * One instance serves every subscription of its Single, so a later subscription overwrites
         * the stored id.
         */
        var requestId: Int = -1

        override fun subscribe(emitter: SingleEmitter<EVkeyValidateRsp>) {
            // The cancellable is registered before sending and reads requestId only when it is
            // disposed. It therefore cancels whatever id is stored at that moment and does nothing
            // while the id is still -1.
            emitter.setCancellable(object : Cancellable {
                override fun cancel() {
                    if (requestId != -1) {
                        MusicRequestSender.cancel(requestId)
                    }
                }
            })
            // The class passed here is the type that the callback parses the answer into.
            requestId = MusicRequestFactory.send(request, JceRequestCallback(emitter, EVkeyValidateRsp::class.java))
        }

        class JceRequestCallback(
            private val emitter: SingleEmitter<EVkeyValidateRsp>,
            clazz: Class<*>
        ) : ResponseCallback<EVkeyValidateRsp>(clazz) {

            override fun onSuccess(result: EVkeyValidateRsp) {
                emitter.onSuccess(result)
            }

            /**
             * Network-type codes become a NetworkError, and any other code is wrapped in a
             * CgiResponse built with that code, which handleUrlError later inspects.
             */
            override fun onError(errorCode: Int) {
                if (NetworkCodes.isNetworkError(errorCode)) {
                    emitter.onError(NetworkError())
                } else {
                    emitter.onError(CgiResponse(null, errorCode))
                }
            }
        }
    }

    /**
     * Used with doOnError, it reports each failure to NetErrorHook as a side effect, and the error
     * still continues downstream to the subscriber.
     */
    object JceNetErrorConsumer : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            NetErrorHook.onNetError(error)
        }
    }

    /**
     * Works like JceSubscriber but for ProtocolResponse results, with the same requestId and
     * cancellation rules.
     */
    class ProtocolSubscriber(private val request: MusicRequest) : SingleOnSubscribe<ProtocolResponse> {
        var requestId: Int = -1

        override fun subscribe(emitter: SingleEmitter<ProtocolResponse>) {
            emitter.setCancellable(object : Cancellable {
                override fun cancel() {
                    if (requestId != -1) {
                        MusicRequestSender.cancel(requestId)
                    }
                }
            })
            // ProtocolResponse here is the type that the callback parses the answer into.
            requestId = MusicRequestFactory.send(request, ProtocolRequestCallback(emitter, ProtocolResponse::class.java))
        }

        class ProtocolRequestCallback(
            private val emitter: SingleEmitter<ProtocolResponse>,
            clazz: Class<*>
        ) : ResponseCallback<ProtocolResponse>(clazz) {

            override fun onSuccess(result: ProtocolResponse) {
                emitter.onSuccess(result)
            }

            override fun onError(errorCode: Int) {
                if (NetworkCodes.isNetworkError(errorCode)) {
                    emitter.onError(NetworkError())
                } else {
                    emitter.onError(CgiResponse(null, errorCode))
                }
            }
        }
    }

    object ProtocolNetErrorConsumer : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            NetErrorHook.onNetError(error)
        }
    }
}
