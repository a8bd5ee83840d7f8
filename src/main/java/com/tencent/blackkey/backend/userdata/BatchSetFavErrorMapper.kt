/*
 * Turns any failure of the batch favorite write into a successful WriteFavResponse whose code
 * holds the error, so later steps read a result code instead of handling an error.
 */
package com.tencent.blackkey.backend.userdata

import com.tencent.blackkey.backend.userdata.response.WriteFavResponse
import com.tencent.qqmusiccommon.cgi.response.CgiResponse

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal object BatchSetFavErrorMapper : Function<Throwable, SingleSource<out WriteFavResponse>> {
    override fun apply(e: Throwable): Single<WriteFavResponse> {
        val resp = WriteFavResponse()
        // A CgiResponse keeps its own code, or 1 when that code is null. Every other throwable,
        // such as a NetworkError, becomes code 1.
        if (e is CgiResponse) {
            resp.code = e.code ?: 1
        } else {
            resp.code = 1
        }
        return Single.just(resp)
    }
}
