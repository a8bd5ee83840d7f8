/*
 * Asks the server whether a song may be downloaded in a quality, adapting the request callback
 * into a Single of RptResult; each answer's quota is stored under the uin read when the Single is
 * subscribed. onCreate has to run before rpt, which reads its context.
 */
package com.tencent.blackkey.backend.adapters.download.rpt

import com.google.gson.JsonObject
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongQuality
import com.tencent.qqmusiccommon.cgi.request.JsonRequest
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback
import io.reactivex.Single
import java.util.concurrent.ConcurrentHashMap

/**
 * Asks the server for the right to download a song in a quality (the RPT request) and keeps the
 * download quota it reports for each user. A failed request ends with a CgiResponse of its code.
 */
class DownloadRptManager : IManager {
    private lateinit var context: RuntimeContext
    /**
     * Keyed by uin; a user with no last uin is stored and read under the empty string, because rpt
     * and getQuota both map null to it.
     */
    private val quotas = ConcurrentHashMap<String, Int>()

    override fun onCreate(context: RuntimeContext) {
        this.context = context
    }

    override fun onDestroy(context: RuntimeContext) {
    }

    fun rpt(song: SongInfo, quality: SongQuality): Single<RptResult> = Single.create { emitter ->
        val uin = context.getManager(UserManager::class.java).getLastUin() ?: ""
        val params = JsonRequest()
            .addLong("songid", song.id())
            .addInt("songtype", song.type().value)
            .addInt("quality", quality.value)
        MusicRequestFactory.create(MODULE, METHOD, params)
            .execute(object : ResponseCallback<JsonObject>(JsonObject::class.java) {
                override fun onSuccess(data: JsonObject) {
                    // Missing subcode, right_type or quota fields read as 0, and msg is kept only
                    // when it is a primitive, otherwise null.
                    val result = RptResult(
                        data.get("subcode")?.asInt ?: 0,
                        data.get("msg")?.takeIf { it.isJsonPrimitive }?.asString,
                        data.get("right_type")?.asInt ?: 0,
                        data.get("quota")?.asInt ?: 0
                    )
                    // The quota is stored before the Single succeeds, so a subscriber calling
                    // getQuota in onSuccess already sees it.
                    quotas[uin] = result.quota
                    emitter.onSuccess(result)
                }

                override fun onError(errorCode: Int) {
                    // tryOnError keeps an error arriving after disposal away from RxJava's global
                    // handler.
                    emitter.tryOnError(CgiResponse(null, errorCode))
                }
            })
    }

    /** The download quota last reported for the user, 0 when none was. */
    fun getQuota(uin: String?): Int = quotas[uin ?: ""] ?: 0

    companion object {
        private const val MODULE = "fm.mooDownload.DownloadRightServer"
        private const val METHOD = "CheckRight"
    }
}
