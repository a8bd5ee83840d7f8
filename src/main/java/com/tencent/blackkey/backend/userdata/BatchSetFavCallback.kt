package com.tencent.blackkey.backend.userdata

import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.network.NetworkError
import com.tencent.blackkey.backend.userdata.response.WriteFavResponse
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusiccommon.cgi.response.callback.ModuleResponseCallback

import io.reactivex.SingleEmitter

/**
 * Completes the emitter with the write response, or with an error built from the error code.
 */
internal open class BatchSetFavCallback(
    private val emitter: SingleEmitter<WriteFavResponse>,
    clazz: Class<*>
) : ModuleResponseCallback(clazz) {
    override fun onSuccess(obj: Any?) {
        emitter.onSuccess(obj as WriteFavResponse)
    }

    override fun onError(errCode: Int) {
        // Network failures and server error codes become different error types, and
        // BatchSetFavErrorMapper reads the code from the latter.
        if (NetworkCodes.isNetworkError(errCode)) {
            emitter.c(NetworkError())
        } else {
            emitter.c(CgiResponse(null, errCode))
        }
    }

}
