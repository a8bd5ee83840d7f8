/*
 * Bridges a response callback into the RxJava SingleEmitter of the batch favorite write. A parsed
 * WriteFavResponse completes the Single, and an error code fails it.
 */
package com.tencent.blackkey.backend.userdata

import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.network.NetworkError
import com.tencent.blackkey.backend.userdata.response.WriteFavResponse
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback

import io.reactivex.SingleEmitter

internal open class BatchSetFavCallback(
    private val emitter: SingleEmitter<WriteFavResponse>,
    clazz: Class<*>
) : ResponseCallback<WriteFavResponse>(clazz) {
    override fun onSuccess(obj: WriteFavResponse) {
        emitter.onSuccess(obj)
    }

    /**
     * Codes that NetworkCodes treats as network errors become a bare NetworkError and lose the
     * code. Any other code is wrapped in a CgiResponse that carries it, which
     * BatchSetFavErrorMapper later reads back.
     */
    override fun onError(errCode: Int) {
        if (NetworkCodes.isNetworkError(errCode)) {
            emitter.onError(NetworkError())
        } else {
            emitter.onError(CgiResponse(null, errCode))
        }
    }

}
