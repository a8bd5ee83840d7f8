package com.tencent.blackkey.backend.user

import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.network.NetworkError
import com.tencent.blackkey.backend.user.MOOUserManagerHost.Response
import com.tencent.qqmusiccommon.cgi.request.CgiRequests
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusiccommon.cgi.response.listener.CgiResponseListener
import com.tencent.qqmusicplayerprocess.network.MusicRequest
import com.tencent.qqmusicplayerprocess.network.Network

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Cancellable

class RequestSingle(private val request: MusicRequest) : SingleOnSubscribe<Response> {
    var requestId: Int = -1
        private set

    class ResponseCallback(private val emitter: SingleEmitter<Response>, c: Class<*>) : CgiResponseListener(c) {
        override fun onSuccess(data: Any?) {
            // The listener was built with Response::class.java, so the payload is expected to
            // already be a Response.
            emitter.onSuccess(data as Response)
        }

        override fun onError(errorCode: Int) {
            // Only transport failures become NetworkError. Any other code is passed on inside a
            // CgiResponse.
            if (NetworkCodes.isNetworkError(errorCode)) {
                emitter.c(NetworkError())
            } else {
                emitter.c(CgiResponse(null, errorCode))
            }
        }
    }

    override fun subscribe(emitter: SingleEmitter<Response>) {
        // The cancel hook is set before sending. If disposed before send returns, requestId is
        // still -1 and nothing is cancelled.
        emitter.a(object : Cancellable {
            override fun cancel() {
                if (requestId != -1) {
                    Network.cancel(requestId)
                }
            }
        })
        requestId = CgiRequests.send(request, ResponseCallback(emitter, Response::class.java))
    }
}
