/*
 * Builds and sends the batch favorite write as an RxJava Function from Unit, so it can sit in a
 * flatMap after the JSON arrays are filled. It packs the operation code and three parallel arrays
 * into request parameters and sends the request through BatchSetFavSubscriber. It then reports any
 * error and maps it to a response code.
 */
package com.tencent.blackkey.backend.userdata

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tencent.blackkey.backend.userdata.response.WriteFavResponse
import com.tencent.blackkey.common.utils.JsonRequestParams
import com.tencent.qqmusiccommon.cgi.request.JsonRequest
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory

import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * The three arrays are read only when apply runs, so an earlier step of the same chain can still
 * fill them.
 */
internal class BatchSetFavRequest(
    private val writeRequest: WriteFavRequest,
    private val bizIdList: JsonArray,
    private val songTypeList: JsonArray,
    private val contentUserList: JsonArray
) : Function<Unit, Single<WriteFavResponse>> {

    override fun apply(t: Unit): Single<WriteFavResponse> {
        val params: (JsonRequestParams.Params.Builder) -> Unit = { b ->
            b.put("bizType", 1)
            b.put("op", writeRequest.operation().operation)
            b.put("bizIdList", bizIdList)
            b.put("exSongTypeList", songTypeList)
            b.put("contentUser", contentUserList)
        }

        // Split "module.method" into the module path and the method name.
        val parts = "fm.mooFav.MooFavService.BatchSetFavV2".split(".")
        // For "fm.mooFav.MooFavService.BatchSetFavV2" this gives method "BatchSetFavV2" and module
        // "fm.mooFav.MooFavService".
        val method = parts.last()
        val module = parts.dropLast(1).joinToString(".")
        val json: JsonObject? = JsonRequestParams.Params.Builder().build(params)
        // When the builder returns null, the request is created without a JSON body.
        val requestCommand = (if (json == null) {
            MusicRequestFactory.create(module, method)
        } else {
            MusicRequestFactory.create(module, method, JsonRequest.fromParams(json))
        }).buildRequest()

        // doOnError comes before onErrorResumeNext, so the hook sees the original error. After the
        // mapping, this Single does not fail on a request error.
        return Single
                .create(BatchSetFavSubscriber(requestCommand))
                .doOnError(BatchSetFavErrorReporter)
                .onErrorResumeNext(BatchSetFavErrorMapper)
    }
}
