/*
 * Adapts a response callback to the SingleEmitter of the favorite-list fetch. A parsed
 * FavSongListResponse completes the Single, and an error code fails it.
 */
package com.tencent.blackkey.backend.userdata

import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.network.NetworkError
import com.tencent.blackkey.backend.userdata.response.FavSongListResponse
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback

import io.reactivex.SingleEmitter

internal open class NetFetchCallback(
    private val emitter: SingleEmitter<FavSongListResponse>,
    clazz: Class<*>
) : ResponseCallback<FavSongListResponse>(clazz) {
    override fun onSuccess(obj: FavSongListResponse) {
        emitter.onSuccess(obj)
    }

    /**
     * Codes that NetworkCodes treats as network errors become a NetworkError without the code. Any
     * other code is wrapped in a CgiResponse holding it.
     */
    override fun onError(errCode: Int) {
        if (NetworkCodes.isNetworkError(errCode)) {
            emitter.onError(NetworkError())
        } else {
            emitter.onError(CgiResponse(null, errCode))
        }
    }
}
