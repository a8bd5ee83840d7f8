package com.tencent.blackkey.backend.frameworks.network

import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusiccommon.cgi.response.ModuleResp
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseHandler
import com.tencent.qqmusicplayerprocess.network.MusicRequest
import com.tencent.qqmusicplayerprocess.network.MusicRequestSender
import io.reactivex.Single

/**
 * Sends a module request when subscribed and gives all of its modules; disposing cancels it.
 */
object ModuleRequester {

    @JvmStatic
    fun request(request: MusicRequest): Single<ModuleResp> = Single.create<ModuleResp> { emitter ->
        val requestId = MusicRequestSender.send(request, ResponseHandler { response ->
            val moduleResp = response.moduleResp
            when {
                NetworkCodes.isNetworkError(response.code) -> emitter.onError(NetworkError())
                response.code != 0 || moduleResp == null -> emitter.onError(CgiResponse(moduleResp, response.code))
                moduleResp.code != 0 -> emitter.onError(CgiResponse(moduleResp, moduleResp.code))
                else -> emitter.onSuccess(moduleResp)
            }
        })
        emitter.setCancellable { MusicRequestSender.cancel(requestId) }
    }

    /**
     * Sends a module request when subscribed and gives its module's data as [clazz]: a network
     * failure is a NetworkError, any other a CgiResponse of its code; disposing cancels it.
     */
    @JvmStatic
    fun <T : Any> request(request: MusicRequest, clazz: Class<T>): Single<T> = Single.create<T> { emitter ->
        val requestId = MusicRequestFactory.send(request, object : ResponseCallback<T>(clazz) {
            override fun onSuccess(data: T) {
                emitter.onSuccess(data)
            }

            override fun onError(errorCode: Int) {
                emitter.onError(if (NetworkCodes.isNetworkError(errorCode)) NetworkError() else CgiResponse(null, errorCode))
            }
        })
        emitter.setCancellable { MusicRequestSender.cancel(requestId) }
    }
}
