package com.tencent.blackkey.backend.frameworks.streaming.common

import com.tencent.blackkey.backend.frameworks.streaming.audio.config.PlayerNetworkService
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.jce.vkey.EVkeyValidateRsp
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the last code of each file: the result the server gave for it, CODE_NOT_IN_RESPONSE when
 * the answer left it out, or the code of the failed request (PlayerNetworkService.handleUrlError).
 * A fetch that got its link clears the code.
 */
class DefaultErrorTracker : ErrorTracker {
    private val codes = ConcurrentHashMap<String, Int>()

    class Pack(val fileNames: List<String>, val fetchType: Int, val uin: String) {
        val startTime = System.currentTimeMillis()

        override fun toString(): String = "Pack(fileNames=$fileNames, fetchType=$fetchType, uin=$uin)"
    }

    /** the result code of each file named in an answer **/
    class ResponseResult(val results: Map<String, Int>) {
        constructor(response: ProtocolResponse) :
                this(response.entries.filter { it.fileName.isNotEmpty() }.associate { it.fileName to it.result })

        constructor(response: EVkeyValidateRsp) :
                this(response.midurlinfo.filter { !it.filename.isNullOrEmpty() }.associate { it.filename to it.result })
    }

    override fun track(fileNames: List<String>, fetchType: Int, uin: String): Pack = Pack(fileNames, fetchType, uin)

    override fun onResponse(pack: Pack, result: ResponseResult) {
        pack.fileNames.forEach { codes[it] = result.results[it] ?: CODE_NOT_IN_RESPONSE }
    }

    override fun onFailure(pack: Pack, error: Throwable) {
        val code = BaseContext.instance().getManager(PlayerNetworkService::class.java).handleUrlError(error)
        pack.fileNames.forEach { codes[it] = code }
    }

    override fun markResult(fileName: String, success: Boolean) {
        if (success) {
            codes.remove(fileName)
        }
    }

    override fun getErrorCode(fileName: String, defaultCode: Int): Int = codes[fileName] ?: defaultCode

    companion object {
        const val CODE_NOT_IN_RESPONSE = -15
    }
}
