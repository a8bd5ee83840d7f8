package com.tencent.blackkey.backend.frameworks.network

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.tencent.qqmusiccommon.cgi.request.JsonRequest
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusiccommon.cgi.response.ModuleResp
import io.reactivex.Single

/**
 * One module call written as "module.method" with its parameters; the answer is the whole
 * response and the data of that module (whose retCode the caller checks).
 */
object RequestBuilder {

    class Params {
        val json = JsonObject()

        fun put(key: String, value: JsonElement) {
            json.add(key, value)
        }
    }

    /**
     * "music.logoff.logoffServer.CancelAnnul" calls method "CancelAnnul" of module
     * "music.logoff.logoffServer".
     */
    @JvmStatic
    fun request(method: String, build: (Params) -> Unit): Single<Pair<ModuleResp, ModuleResp.ModuleData>> {
        val split = method.lastIndexOf('.')
        val params = Params().also(build)
        val request = MusicRequestFactory.create(method.substring(0, split), method.substring(split + 1),
            JsonRequest.fromParams(params.json)).buildRequest()
        return ModuleRequester.request(request).map { resp ->
            val data = resp.modules.values.firstOrNull() ?: throw CgiResponse(resp, resp.code)
            resp to data
        }
    }
}
