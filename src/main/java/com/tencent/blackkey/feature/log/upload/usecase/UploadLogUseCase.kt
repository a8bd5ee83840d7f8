package com.tencent.blackkey.feature.log.upload.usecase

import android.util.Base64
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.frameworks.network.ModuleRequester
import com.tencent.blackkey.common.frameworks.usecase.SingleUseCase
import com.tencent.blackkey.common.frameworks.usecase.UseCaseParams
import com.tencent.blackkey.common.frameworks.usecase.UseCaseResult
import com.tencent.qqmusiccommon.cgi.request.JsonRequest
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import io.reactivex.Single
import java.io.File

/**
 * Uploads the log files of a folder (each file's name and its content as Base64 text) under a
 * label and a type, in one CGI request; the server's answer carries nothing more.
 */
class UploadLogUseCase : SingleUseCase<UploadLogUseCase.Request, UploadLogUseCase.Response>() {

    companion object {
        private const val MODULE = "fm.mooLog.LogUploadSvr"
        private const val METHOD = "UploadLog"
    }

    override fun run(): Single<Response> = Single.defer {
        // The files are read when the use case is subscribed, on the subscriber's thread.
        val files = JsonArray()
        File(params.dir).listFiles()?.filter { it.isFile }?.sortedBy { it.name }?.forEach {
            files.add(JsonObject().apply {
                addProperty("name", it.name)
                addProperty("content", Base64.encodeToString(it.readBytes(), Base64.NO_WRAP))
            })
        }
        val request = JsonRequest()
                .addParam("label", params.label)
                .addInt("type", params.type)
                .addElement("files", files)
        ModuleRequester.request(MusicRequestFactory.create(MODULE, METHOD, request).buildRequest(), Response::class.java)
    }

    class Request(val context: DoubanFMContext, val dir: String, val label: String, val type: Int) : UseCaseParams

    class Response : UseCaseResult
}
