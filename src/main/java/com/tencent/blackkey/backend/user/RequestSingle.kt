/*
 * Wraps one MusicRequest as a Single source. Subscribing sends the request with a callback that
 * emits the parsed Response. Disposing cancels the request by the id that the send returns.
 * Network error codes become NetworkError, and all other codes become CgiResponse.
 */
package com.tencent.blackkey.backend.user

import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.network.NetworkError
import com.tencent.blackkey.backend.user.MOOUserManagerHost.Response
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusicplayerprocess.network.MusicRequest
import com.tencent.qqmusicplayerprocess.network.MusicRequestSender

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Cancellable

class RequestSingle(private val request: MusicRequest) : SingleOnSubscribe<Response> {
    var requestId: Int = -1
        private set

    class ResponseCallback(private val emitter: SingleEmitter<Response>, c: Class<*>) : com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback<Response>(c) {
        override fun onSuccess(data: Response?) {
            emitter.onSuccess(data as Response)
        }

        override fun onError(errorCode: Int) {
            // Lets callers tell connectivity failures apart from server-side error codes.
            if (NetworkCodes.isNetworkError(errorCode)) {
                emitter.onError(NetworkError())
            } else {
                emitter.onError(CgiResponse(null, errorCode))
            }
        }
    }

    override fun subscribe(emitter: SingleEmitter<Response>) {
        // The canceller is set before sending; if disposal happens before send returns, requestId
        // is still -1 and nothing is cancelled.
        emitter.setCancellable(object : Cancellable {
            override fun cancel() {
                if (requestId != -1) {
                    MusicRequestSender.cancel(requestId)
                }
            }
        })
        requestId = MusicRequestFactory.send(request, ResponseCallback(emitter, Response::class.java))
    }
}
