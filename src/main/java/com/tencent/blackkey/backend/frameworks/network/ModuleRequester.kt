package com.tencent.blackkey.backend.frameworks.network

import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusiccommon.cgi.response.ModuleResp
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
}
