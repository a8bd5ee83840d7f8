package com.tencent.blackkey.backend.adapters.download

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.JsonObject
import com.tencent.blackkey.app.data.db.DatabaseProvider
import com.tencent.blackkey.app.report.SongReportUtils
import com.tencent.blackkey.app.statistic.report.event.EventReporter
import com.tencent.blackkey.backend.adapters.download.rpt.DownloadRptManager
import com.tencent.blackkey.backend.adapters.download.rpt.RptResult
import com.tencent.blackkey.backend.adapters.ipc.IpcBridge
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.frameworks.download.DownloadModel
import com.tencent.blackkey.backend.frameworks.download.DownloadRequest
import com.tencent.blackkey.backend.frameworks.download.DownloadTask
import com.tencent.blackkey.backend.frameworks.download.TaskState
import com.tencent.blackkey.backend.frameworks.download.exception.DownloadException
import com.tencent.blackkey.backend.frameworks.download.exception.PrepareException
import com.tencent.blackkey.backend.frameworks.download.exception.RequestException
import com.tencent.blackkey.backend.frameworks.download.persistence.entity.DownloadEntity
import com.tencent.blackkey.backend.frameworks.local.LocalSongManager
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.frameworks.login.guard.LoginGuard
import com.tencent.blackkey.backend.frameworks.login.persistence.User
import com.tencent.blackkey.backend.frameworks.media.audio.controller.AudioStreamEKeyEncryptController
import com.tencent.blackkey.backend.frameworks.media.params.MediaUriParam
import com.tencent.blackkey.backend.frameworks.network.NetworkError
import com.tencent.blackkey.backend.frameworks.songswitch.config.SongBlockMessageManager
import com.tencent.blackkey.backend.frameworks.streaming.audio.StreamingSong
import com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl.PlayerSongId
import com.tencent.blackkey.backend.frameworks.streaming.audio.crypto.CryptoUtils
import com.tencent.blackkey.backend.frameworks.streaming.audio.error.SongUrlException
import com.tencent.blackkey.backend.frameworks.streaming.audio.request.filekey.store.FileKeyInfo
import com.tencent.blackkey.backend.frameworks.streaming.audio.quality.BitRateSelector
import com.tencent.blackkey.backend.frameworks.streaming.audio.verify.Md5Checker
import com.tencent.blackkey.backend.frameworks.streaming.common.IEncryptSongUrlManager
import com.tencent.blackkey.backend.frameworks.streaming.common.ISongUrlManager
import com.tencent.blackkey.backend.frameworks.streaming.speedtest.CdnManager
import com.tencent.blackkey.backend.songinfo.SongRightRepository
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.HostResolver
import com.tencent.blackkey.common.utils.StringCodec
import com.tencent.blackkey.common.utils.UrlUtils
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.media.playback.scene.SceneCategory
import com.tencent.blackkey.media.playback.scene.SongScene
import com.tencent.blackkey.utils.JsonUtils
import com.tencent.component.song.SongId
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongQuality
import com.tencent.component.song.definition.SongType
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusiccommon.util.parser.JsonParser
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import dordara.paradox.data.store.model.LocalFileInfo
import java.io.File
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.HashMap

/**
 * All public constructors end in this private one, which only takes the data id and args strings.
 */
class SongDownloadModel private constructor(dataId: String, args: String) : DownloadModel(dataId, args) {
    companion object {
        /**
         * Listeners waiting for the outcome of checkAndStart, keyed by data id; every access locks
         * on the SongDownloadModel class object.
         */
        private val listenersByDataId = hashMapOf<String, ArrayList<(Throwable?) -> Unit>>()

        /**
         * Appends to the existing list or starts a new one; the same function added twice is
         * called twice.
         */
        fun addListener(dataId: String, f: (Throwable?) -> Unit) {
            synchronized(SongDownloadModel::class.java) {
                if (listenersByDataId[dataId] != null) {
                    listenersByDataId[dataId]?.add(f)
                } else {
                    listenersByDataId[dataId] = arrayListOf(f)
                }
            }
        }

        /**
         * Takes and removes the whole list under the lock, then calls each listener outside it, so
         * each registered listener fires at most once and a second callback for the same id with
         * no new listeners does nothing. A null throwable means success.
         */
        fun callback(dataId: String, e: Throwable?) {
            synchronized(SongDownloadModel::class.java) {
                val listeners = listenersByDataId[dataId]
                listenersByDataId.remove(dataId)
                listeners
            }?.forEach { f -> f(e) }
        }

        fun buildDataId(songId: SongId, quality: SongQuality): String {
            return "bk://song/${songId.key}?${MediaUriParam.id}=${songId.id}&${MediaUriParam.type}=${songId.type.value}&${MediaUriParam.quality}=${quality.value}"
        }

        fun buildQualityDataId(quality: SongQuality): String {
            // Has no path segment, so parseDataId returns null for it; getSingleSongInfo reads
            // only its quality parameter.
            return "bk://song?${MediaUriParam.quality}=${quality.value}"
        }

        fun parseDataId(s: String): Pair<SongId, SongQuality>? {
            return kotlin.runCatching {
                if (s.startsWith("bk://song/")) {
                    val data = Uri.parse(s)
                    val songMid = data.pathSegments[0].toLong()
                    val songId = data.getQueryParameter(MediaUriParam.id.name)?.toLong() ?: 0L
                    val songType = data.getQueryParameter(MediaUriParam.type.name)?.toInt() ?: 0
                    val songQuality = data.getQueryParameter(MediaUriParam.quality.name)?.toInt() ?: SongQuality.NORMAL.value
                    return Pair(
                        SongId(songMid, songId, SongType.fromValue(songType)),
                        SongQuality.fromValue(songQuality)
                    )
                } else {
                    return null
                }
            }.getOrElse { t ->
                L.info("SongDownloadModel", "[parseDataId]", t)
                null
            }
        }
    }

    /**
     * Set from the parsed data id in init or by a secondary constructor; if the data id does not
     * parse it stays unset and any read throws UninitializedPropertyAccessException.
     */
    lateinit var songId: SongId
        private set
    /**
     * Requested quality; getSingleSongInfo overwrites it from args, and resolveQuality passes it
     * to QualityStrategy.
     */
    lateinit var quality: SongQuality
        private set
    /**
     * Loaded by getSingleSongInfo when not given; resolveRequest, onDownloadedSucceed,
     * applyBlockMessage and the report all read it.
     */
    private var song: SongInfo? = null
    /**
     * Only read by reportDownloadStats, which adds it as ext when it has at least one member.
     */
    private var extras: JsonObject? = null
    /**
     * Quality granted by resolveQuality; stays NULL until a resolve succeeds, and is the quality
     * stored with the finished file.
     */
    var songQuality: SongQuality = SongQuality.NULL
        private set

    /**
     * Counts HTTPS switches for the current request; reset in resolveRequest and capped at one by
     * changeToHttpsOnce.
     */
    private var retryCount: Int = 0

    /**
     * Runs before any secondary constructor body, so neither field is set yet here; the parsed
     * values stand unless a secondary constructor assigns them afterwards.
     */
    init {
        parseDataId(dataId)?.let {
            if (!::songId.isInitialized) {
                songId = it.first
            }
            if (!::quality.isInitialized) {
                quality = it.second
            }
        }
    }

    /**
     * Args holds only the quality; the body reassigns both fields after init has parsed them.
     */
    constructor(songId: SongId, quality: SongQuality) : this(buildDataId(songId, quality), buildQualityDataId(quality)) {
        this.songId = songId
        this.quality = quality
    }

    /**
     * Restores a persisted download from its stored key and args; songId comes only from parsing
     * the key.
     */
    constructor(entity: DownloadEntity) : this(entity.key, entity.args)

    /**
     * Resolves the quality eagerly so songQuality is known up front; any failure, such as no
     * login, leaves it NULL instead of failing construction, and rpt or checkSongExists resolves
     * it again later.
     */
    constructor(song: SongInfo, quality: SongQuality, extras: JsonObject?) : this(SongId(song), quality) {
        this.song = song
        this.extras = extras
        songQuality = try {
            resolveQuality(song)
        } catch (e: Exception) {
            SongQuality.NULL
        }
    }

    /**
     * True when any local song with the same key has a file that exists on disk at a quality not
     * below songQuality, using SongQuality's ordering; songs without localFileInfo are skipped.
     */
    private fun hasLocalCopy(): Boolean {
        return BaseContext.instance.getManager(LocalSongManager::class.java)
            .songs()
            .filter { it.key() == songId.key }
            .map { it.localFileInfo }
            .any { file ->
                file != null && File(file.localPath).exists() && this.songQuality <= SongQuality.fromValue(file.localQuality)
            }
    }

    /**
     * Fails with PrepareException 102 when a local copy already satisfies the resolved quality;
     * errors from loading or resolveQuality also end the Completable.
     */
    private fun checkSongExists(): Completable {
        return this
            .getSingleSongInfo()
            .flatMap { songInfo ->
                song = songInfo
                // Must be set before hasLocalCopy, which compares against it.
                songQuality = resolveQuality(songInfo)

                if (hasLocalCopy()) {
                    Single.error<Boolean>(
                        PrepareException(102, 1054L, "已有相同或更高质量歌曲，无需下载", false, null)
                    )
                } else {
                    Single.just(true)
                }
            }
            .ignoreElement()
    }

    /**
     * Always resets quality from the args URI's quality parameter first, falling back to NORMAL
     * when it is absent or not a number. Returns the cached song when present, otherwise asks
     * SongRightRepository, turning a synchronous throw into an error Single.
     */
    private fun getSingleSongInfo(): Single<SongInfo> {
        // Local copy so the null check below can smart-cast.
        val song = song
        // the requested quality is carried in the args uri
        quality = try {
            val uri = Uri.parse(args)
            SongQuality.fromValue(uri.getQueryParameter(MediaUriParam.quality.name)?.toInt() ?: SongQuality.NORMAL.value)
        } catch (t: Throwable) {
            SongQuality.NORMAL
        }
        return if (song == null) {
            try {
                BaseContext.instance.getManager(SongRightRepository::class.java).song(songId)
            } catch (e: Exception) {
                Single.error(e)
            }
        } else {
            Single.just(song)
        }
    }

    /**
     * Returns nothing; its only effect is that resolveQuality may throw a PrepareException, and it
     * does nothing when no song is loaded.
     */
    fun verifyRights() {
        song?.let {
            resolveQuality(it)
        }
    }

    /**
     * Same load and local-copy check as checkSongExists, then asks DownloadRptManager about
     * download rights; on success song and songQuality are ready for resolveRequest.
     */
    private fun rpt(c: RuntimeContext): Completable {
        return getSingleSongInfo()
            .flatMap { songInfo ->
                song = songInfo
                songQuality = resolveQuality(songInfo)

                if (hasLocalCopy()) {
                    Single.error<RptResult>(
                        PrepareException(102, 1054L, "已有相同或更高质量歌曲，无需下载", false, null)
                    )
                } else {
                    val manager = c.getManager(DownloadRptManager::class.java)
                    // Exceptions thrown by checkRptResult inside doOnSuccess become errors of this
                    // Single and go through the mapping below.
                    manager.rpt(songInfo, songQuality)
                        .doOnSuccess { response ->
                            checkRptResult(response, c, manager)
                        }
                        .onErrorResumeNext { e ->
                            when (e) {
                                is DownloadException -> Single.error(e)

                                is CgiResponse -> {
                                    // A CgiResponse error with code 1000 maps to PrepareException
                                    // -4. Any other code, and any other non-DownloadException
                                    // error, maps to 108 with a block message when one exists.
                                    // DownloadExceptions pass through unchanged.
                                    if (e.code == 1000) {
                                        Single.error<RptResult>(PrepareException(-4, 1050L, "未登录", false, e))
                                    } else {
                                        Single.error<RptResult>(PrepareException(108, 1056L, applyBlockMessage("通讯失败(RPT)"), false, e))
                                    }
                                }

                                else -> {
                                    Single.error<RptResult>(PrepareException(108, 1056L, applyBlockMessage("通讯失败(RPT)"), false, e))
                                }
                            }
                        }
                }
            }
            .ignoreElement()
    }

    /**
     * Only checks that the song loads, is downloadable and is not already present locally, then
     * notifies this data id's listeners with null on success or with the error.
     */
    override fun checkAndStart(context: RuntimeContext): Completable {
        return checkSongExists()
            .doOnComplete {
                callback(dataId, null)
            }
            .doOnError { t ->
                callback(dataId, t)
            }
    }

    /**
     * Skipped entirely when song is null. Encrypts the file only when its format supports it and
     * it is not yet encrypted, then records path and songQuality on the song before handing it to
     * LocalSongManager.
     */
    override fun onDownloadedSucceed(unsafeGlobalContext: RuntimeContext, path: String, args: Bundle): Completable {
        return Completable
            .fromAction {
                song?.let { song ->
                    if (CryptoUtils.isEncryptSupported(path) && !CryptoUtils.isEncrypted(path)) {
                        L.info("SongDownloadModel", "[onDownloadedSucceed] encrypt for song=$song,path=$path")
                        SongFileEncryptor.encrypt(path)
                    }
                    song.localFileInfo = LocalFileInfo(path, songQuality.value)
                    unsafeGlobalContext.getManager(LocalSongManager::class.java).downloadIn(listOf(song))
                }
            }
    }

    /**
     * MD5 lookup failures map to code 203 with a subcode: the Md5Exception's own code, 1 for
     * IOException, 2 for NetworkError, and -1 otherwise. Building the exception calls
     * changeToHttpsOnce, which counts as a retry.
     */
    override fun verifyDownloadedFile(context: RuntimeContext, path: String, request: DownloadRequest, args: Bundle): Completable {
        // Both failure paths call changeToHttpsOnce while building the exception, so only the
        // first failure since the last resolveRequest can switch the CDN to HTTPS, and the flag is
        // false for every later failure.
        return Md5Checker.check(File(path), request.uri.toString())
            .onErrorResumeNext {
                L.error("SongDownloadModel", it, "failed to get md5. uri: ${request.uri}")
                Single.error(
                    RequestException(
                        request, 203, when (it) {
                            is Md5Checker.Md5Exception -> {
                                it.code.toLong()
                            }
                            is IOException -> {
                                1L
                            }
                            is NetworkError -> {
                                2L
                            }
                            else -> {
                                -1L
                            }
                        }, "MD5获取失败", changeToHttpsOnce(request.uri.toString())
                    ).apply {
                        addSuppressed(it)
                    }
                )
            }
            .map {
                // A mismatch is an error only when the checker returned a real MD5; an empty value
                // or the literal string null counts as a pass.
                if (!it.matched && it.md5.isNotEmpty() && it.md5 != "null") {
                    throw RequestException(
                        request, 202, -1L, "MD5校验失败", changeToHttpsOnce(request.uri.toString())
                    )
                }
                // Empty when resolveRequest found no ekey, and then nothing is stored.
                val ekey = request.extras?.get("ekey")
                // Prints the value only when it is empty or missing, otherwise a mask.
                L.info("SongDownloadModel", "save ekey ${if (TextUtils.isEmpty(ekey)) ekey else "***"}")
                if (!TextUtils.isEmpty(ekey)) {
                    val playerSongId = PlayerSongId(songId.key, songId.id, songId.type, song?.mediaMid ?: "")
                    // Stores the key in the main process against the song id and file path;
                    // mediaMid falls back to an empty string.
                    IpcBridge.playProcessMethods().setFileKeyInMain(playerSongId, path, FileKeyInfo(ekey!!), FileKeyInfo.TYPE_DOWNLOAD_SONG)
                }
            }
            .ignoreElement()
    }

    /**
     * rpt runs first, so song is non-null when the callable runs; the URL lookup then runs on the
     * io scheduler.
     */
    override fun resolveRequest(context: RuntimeContext): Single<DownloadRequest> {
        return rpt(context)
            .andThen(
                Single
                    .fromCallable {
                        val song = song!!
                        val canUseEkey = BaseContext.instance.getManager(AudioStreamEKeyEncryptController::class.java).canUseEKeyEncrypt(this@SongDownloadModel.quality, song)
                        val formalSong = song.type().formal
                        var fileKey = ""
                        // A non-formal song with a valid sosoUrl downloads straight from that URL,
                        // which also skips the CDN prefix below.
                        val uri = if (!formalSong && UrlUtils.isUrl(song.sosoUrl)) {
                            song.sosoUrl
                        } else {
                            try {
                                // Gives this new request a fresh HTTPS switch.
                                retryCount = 0

                                val songAtQuality = StreamingSong(song, songQuality).apply { ekeyEncrypt = canUseEkey }
                                // When the ekey path applies, the URL and file key come from the
                                // encrypting manager, and a null result throws PrepareException
                                // -6; otherwise the plain URL manager supplies the URL and no key
                                // is set.
                                if (StreamingSong.useEKey(songAtQuality)) {
                                    val encryptedUrl = context.getManager(IEncryptSongUrlManager::class.java)
                                        .ekeyFetch(songAtQuality, BitRateSelector.select(songAtQuality), fromDownload = true)
                                    encryptedUrl?.ekey?.let { fileKey = it }
                                    L.info("SongDownloadModel", "ekey ${if (fileKey.isEmpty()) "" else "***"} download $songAtQuality url ${encryptedUrl?.url}")
                                    encryptedUrl?.url ?: throw PrepareException(-6, 1055L, "无法获取下载链接", false, null)
                                } else {
                                    context.getManager(ISongUrlManager::class.java).fetch(songAtQuality, fromDownload = true).url
                                }
                            } catch (e: SongUrlException) {
                                // Only SongUrlException is wrapped; other exceptions propagate as
                                // they are.
                                throw PrepareException(-6, 1055L, "无法获取下载链接", false, e)
                            }
                        }
                        // The file name depends on the song and the resolved quality, not the
                        // requested one.
                        val downloadFilename = DownloadFileHelper.fileName(song, songQuality)
                        val requestExtras = HashMap<String, String>()
                        // Always present, possibly empty; verifyDownloadedFile checks for empty
                        // before saving.
                        requestExtras["ekey"] = fileKey
                        // The fetched URL is appended directly to the CdnManager base string, so
                        // it is treated as relative to that base.
                        DownloadRequest(
                            downloadFilename,
                            Uri.parse(if (!formalSong && UrlUtils.isUrl(song.sosoUrl)) uri else BaseContext.instance.getManager(CdnManager::class.java).cdn + uri),
                            requestExtras
                        )
                    }
                    .subscribeOn(Schedulers.io())
            )
    }

    override fun onDownloadCancelled(context: RuntimeContext, requestStarted: Boolean): Completable {
        return Completable.complete()
    }

    override fun onDownloadFailed(context: RuntimeContext, exception: DownloadException, request: DownloadRequest?): Completable {
        // Clears the cached URL for the failed request's URI; with no request there is nothing to
        // clear.
        return request?.let { Completable.fromAction(CacheInvalidateTask(context, it)) }
            ?: Completable.complete()
    }

    /**
     * The first call per request increments retryCount and returns CdnManager's result; later
     * calls return false without switching.
     */
    private fun changeToHttpsOnce(url: String): Boolean {
        if (retryCount >= 1) {
            return false
        }
        retryCount += 1
        return BaseContext.instance.getManager(CdnManager::class.java).changeToHttps()
    }

    private fun checkRptResult(response: RptResult, context: RuntimeContext, manager: DownloadRptManager) {
        // A non-zero subCode fails with 107 before rightType is looked at.
        if (response.subCode != 0) {
            throw PrepareException(107, 1052L, applyBlockMessage("没有权限: msg = ${response.msg}, subcode = ${response.subCode}"))
        }
        // Example: subCode 0, rightType 2 and a quota of 0 for the last uin fail with 105; the
        // same with quota 3 fails with 106; only rightType 1 passes.
        if (response.rightType != 1) {
            if (manager.getQuota(context.getManager(UserManager::class.java).getLastUin()) <= 0) {
                throw PrepareException(105, 1051L, applyBlockMessage("没有配额"))
            } else {
                throw PrepareException(106, 1053L, applyBlockMessage("没有权限"))
            }
        }
    }

    /**
     * Prefers the block message the manager returns for this song in the download scene at
     * songQuality; falls back to the given text when there is none or no song.
     */
    private fun applyBlockMessage(message: String): String {
        return song?.let {
            val res = BaseContext.instance.getManager(SongBlockMessageManager::class.java).getAny(it, SongScene(SceneCategory.Download), songQuality)
            res ?: message
        } ?: message
    }

    /**
     * Does nothing unless the task has ended.
     */
    override fun reportDownloadStats(task: DownloadTask) {
        if (task.state != TaskState.Ended) {
            return
        }

        L.info("SongDownloadModel", "[report] ${song?.name}")

        val taskInfo = task.request
        val streamUrl = taskInfo?.uri?.toString() ?: ""

        val data = JsonObject()
        val db = DatabaseProvider.instance().statisticDao()
        val dbRecordId = "downloadReport-${task.id}"

        // Removes the stored record even when it is missing or fails to parse, so each task's
        // record is read at most once.
        val record = db.query(dbRecordId).firstOrNull()?.content
        db.delete(dbRecordId)
        var jsonStr: JsonObject
        try {
            // A missing record or one that is not a JSON object yields an empty object, and then
            // srcId and srcType are left out.
            jsonStr = JsonUtils.parser().parse(record)?.asJsonObject ?: JsonObject()
        } catch (e: java.lang.Exception) {
            jsonStr = JsonObject()
        }

        jsonStr.get("srcId")?.let {
            data.addProperty("src_id", it.asInt)
        }
        jsonStr.get("srcType")?.let {
            data.addProperty("src_type", it.asInt.toString())
        }
        data.addProperty("downloadtime", task.downloadTime)

        // Set to 1 for every report; failures are told apart by the error fields added below.
        data.addProperty("result", 1)

        // Error fields and streamurl are added only when the task has an error.
        task.error?.let {
            data.addProperty("err_info", it.errorInfo.toString())
            data.addProperty("err_code", it.errorCode.toString())
            data.addProperty("writeErr2", StringCodec.encode(it.describe(DoubanFMContext.instance)))
            data.addProperty("streamurl", streamUrl)
        }
        song?.let { song ->
            data.addProperty("biz_type", "1")
            data.addProperty("filetype", DownloadFileHelper.fileType(song))
            data.addProperty("content_id", song.id())
            data.addProperty("content_mid", song.mid)
            data.addProperty("content_type", song.type().value)
            // Songs with a sosoUrl report the URL type regardless of their own type.
            data.addProperty("songtpe", if (song.sosoUrl != null) SongType.URL.value else SongReportUtils.reportType(song.type()))
            // Reports the requested quality, not songQuality.
            data.addProperty("quality", this.quality.value)
            data.addProperty("singer_id", SongReportUtils.singerIds(song))
            if ((extras?.size() ?: 0) > 0) {
                data.add("ext", JsonParser.toJsonTree(extras))
            }
        }

        var host = ""

        // A malformed URL leaves host empty, and then no cdn or cdnip field is sent.
        if (streamUrl.isNotEmpty()) {
            try {
                host = URL(streamUrl).host
            } catch (e: MalformedURLException) {
            }
            if (host.isNotEmpty()) {
                data.addProperty("cdn", host)
                data.addProperty("cdnip", HostResolver.resolve(host, 100L))
            }
        }

        EventReporter.instance.report("download", data)
    }

    /**
     * Throws PrepareException 103 when the user is not logged in, before any strategy runs.
     */
    private fun resolveQuality(song: SongInfo): SongQuality {
        val uin = BaseContext.instance.getManager(UserManager::class.java).isLogin()
        if (!uin) {
            throw PrepareException(103, 1050L, "请登录后下载")
        } else {
            // LoginGuard picks the branch; only the second one passes true to QualityStrategy, the
            // other two pass false.
            val qualityResult: QualityStrategy.Result = LoginGuard.withUser(
                { _: User ->
                    QualityStrategy.Resolver.resolve(quality, song, false)
                },
                { _: User ->
                    QualityStrategy.Resolver.resolve(quality, song, true)
                },
                notLogin = {
                    QualityStrategy.Resolver.resolve(quality, song, false)
                }
            )

            L.info("SongDownloadModel", "[resolveQuality] songInfo: $song, resolved strategy: $qualityResult")
            // Any non-Resolved result fails with 103 and the song's own msgId; a Resolved NULL
            // quality fails with 104.
            if (qualityResult !is QualityStrategy.Result.Resolved) {
                throw PrepareException(103, song.msgId, "当前歌曲暂不支持下载")
            }
            val resolved = qualityResult.quality
            if (qualityResult.quality == SongQuality.NULL) {
                throw PrepareException(104, 1000L, "当前歌曲暂不支持下载")
            }
            return resolved
        }
    }
}
