/*
 * Loads monthly cover records from a remote service, caches them, and renders each one into a PNG
 * file on external storage. request() sends the query, parses the response and puts every returned
 * record into an in-memory LRU cache keyed by id; query() reads that cache first.
 * getImageFileForShare() chains fetchImage() (cover URL), downloadImages() (cover plus the user's
 * avatar) and CoverImageComposer, then writes the bitmap under "<uin>/<id>". onCreate() must run
 * before anything else, because it sets the lateinit context, preferences and file store that
 * these methods read.
 */
package com.tencent.blackkey.frontend.usecase.moocover

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.util.LruCache
import androidx.annotation.VisibleForTesting
import com.bumptech.glide.Glide
import com.google.gson.annotations.SerializedName
import com.tencent.blackkey.backend.adapters.gson.GsonEntity
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.frameworks.network.NetErrorHook
import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.network.NetworkError
import com.tencent.blackkey.base.concurrent.task.TaskPool
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.FileUtils
import com.tencent.blackkey.common.utils.GsonHelper
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.data.storage.FileStorage
import com.tencent.blackkey.data.storage.StorageLocation
import com.tencent.blackkey.frontend.utils.ScreenUtils
import com.tencent.component.song.remote.gson.SongEntity
import com.tencent.qqmusiccommon.cgi.request.JsonRequest
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback
import com.tencent.qqmusicplayerprocess.network.MusicRequestSender

import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.Serializable

@Suppress("unused", "MemberVisibilityCanBePrivate")
class MooCoverManager : IManager {

    /**
     * Returns a list the same length as the input, with every missing file replaced by a random
     * existing one. Example: [a, b(missing), c(missing)] gives correctImages=[a]; b takes
     * rawPath[0]=a and index becomes 1; c finds index == 1, reshuffles, resets to 0 and also takes
     * a. If no file exists, rawPath is empty and each missing file is kept as is.
     */
    @VisibleForTesting
    internal fun preProcessFiles(images: List<File>): List<File> {
        // 去除不存在的文件
        var correctImages = images.filter { it.exists() }

        // 有图片不存在时
        return if (correctImages.size != images.size) {
            // 随机排列
            var rawPath = correctImages.shuffled()
            var index = 0

            images.map {
                // 图片存在
                if (it.exists()) {
                    it
                } else {
                    // 图片不存在则准备一张随机的图片
                    // 遍历到尽头就重新打乱, 从第一张开始
                    if (index == correctImages.size) {
                        rawPath = rawPath.shuffled()
                        index = 0
                    }

                    if (rawPath.isEmpty()) it else rawPath[index++]
                }
            }
        } else {
            correctImages
        }
    }

    /**
     * Uses the record's cover URL when it is already set; otherwise it asks the server and fails
     * if the server returns no URL.
     */
    private fun fetchImage(data: MooCoverGson): Single<String> = if (data.cover.isNotEmpty()) {
        Single.just(data.cover)
    } else {
        val params = GsonHelper.Companion.JsonBuilder().build {
            put("ids", array(data.id))
        }

        // Splits the dotted name at its last dot: mn = "QueryCoverUrl" and ms =
        // "fm.mooCover.MooCoverSvr".
        val (mn, ms) = "fm.mooCover.MooCoverSvr.QueryCoverUrl".split(".").let {
            it.last() to it.dropLast(1).joinToString(".")
        }

        (if (params == null) {
            MusicRequestFactory.create(ms, mn)
        } else {
            MusicRequestFactory.create(ms, mn, JsonRequest.fromJson(params.toString()))
        })
            .buildRequest()
            .let { requestArgs ->
                Single.create(object : SingleOnSubscribe<MooQueryImageResponseGson> {
                    // -1 means no request has been sent yet; send() fills in the real id once it
                    // returns.
                    private var requestId = -1

                    override fun subscribe(emitter: SingleEmitter<MooQueryImageResponseGson>) {
                        // The cancel action is registered before sending, so if the subscriber
                        // disposes, the in-flight request is cancelled whenever a real id has been
                        // recorded.
                        emitter.setCancellable {
                            if (requestId != -1) {
                                MusicRequestSender.cancel(requestId)
                            }
                        }
                        requestId = MusicRequestFactory.send(
                            requestArgs,
                            object : ResponseCallback<MooQueryImageResponseGson>(MooQueryImageResponseGson::class.java) {
                                override fun onSuccess(response: MooQueryImageResponseGson) {
                                    emitter.onSuccess(response)
                                }

                                // tryOnError is used so that an error arriving after disposal is
                                // dropped instead of going to the global RxJava error handler.
                                override fun onError(code: Int) {
                                    if (NetworkCodes.isNetworkError(code)) {
                                        emitter.tryOnError(NetworkError())
                                    } else {
                                        emitter.tryOnError(CgiResponse(null, code))
                                    }
                                }
                            })
                    }
                })
                    .doOnError { NetErrorHook.onNetError(it) }
                    .map { response ->
                        val urls = response.urlList
                        // A missing or empty list, or an empty first URL, fails the Single, so
                        // callers only ever see a non-empty URL.
                        if (urls == null || urls.isEmpty()) {
                            throw RuntimeException("下发url列表为空")
                        }
                        val url = urls.first()
                        if (url.isEmpty()) {
                            throw RuntimeException("下发url为空")
                        }
                        url
                    }
                    .doOnSuccess {
                        // 图片地址获取成功，更新缓存
                        cache[data.id]?.cover = it
                    }
            }
    }

    fun mooCoverShareUrl(data: MooCoverGson) = "https://share.example/share/cover.html?id=${data.id}&type=0"

    // 单例组件

    private lateinit var sp: SharedPreferences

    private lateinit var store: FileStorage

    // 内部缓存

    private val cache = LruCache<Long, MooCoverGson>(480)

    // 逻辑

    @VisibleForTesting
    internal fun downloadImages(src: List<String>): Single<List<File>> {
        // Downloads every URL in parallel on the io scheduler; merge completes in whichever order
        // the downloads finish.
        return Single.merge(
            src
                .map {
                    // Each download is paired with its source URL so the results can be put back
                    // in request order afterwards.
                    Single.fromFuture(
                        Glide.with(context.rootContext)
                            .downloadOnly()
                            .load(it)
                            .submit()
                    ).subscribeOn(Schedulers.io())
                        .map { f ->
                            it to f
                        }
                        .retry(1)
                        .onErrorReturn { _ ->
                            L.e(TAG, "failed to download image: $it")
                            // One retry is made, then a failed download becomes File(""). The list
                            // then still has one entry per source, and the index positions the
                            // caller relies on hold.
                            it to File("")
                        }
                }
        )
            .toList()
            .map { r ->
                // 按传入顺序排列, 最后一张是头像
                return@map r.sortedBy { src.indexOf(it.first) }.map { it.second }
            }
    }

    /**
     * Keys each file by its name without the extension. Both "123.png" and "123.dpng" map to 123,
     * which is the cover id used in getImageFileForDisplay.
     */
    private val taskPool = TaskPool<Long, File>({ file -> file.nameWithoutExtension.toLong() })

    /**
     * serverValue is what request() sends as "queryType".
     */
    enum class RequestMode(val serverValue: Int) {
        ByDateOrId(1), Latest(2), All(3)
    }

    /**
     * Resolves to the first returned record, or completes empty when the server returns none.
     */
    private fun queryById(id: Long): Maybe<MooCoverGson> = request(RequestMode.ByDateOrId, id).flatMapMaybe {
        if (it.isEmpty()) {
            Maybe.empty<MooCoverGson>()
        } else {
            Maybe.just(it.first())
        }
    }

    /**
     * Passes coverId -1, which is non-zero, so the login check in request() does not stop a date
     * query when there is no numeric uin.
     */
    private fun queryByDate(yearMonth: Int, uin: String? = null): Maybe<MooCoverGson> = request(RequestMode.ByDateOrId, -1, yearMonth, uin).flatMapMaybe {
        if (it.isEmpty()) {
            Maybe.empty<MooCoverGson>()
        } else {
            Maybe.just(it.first())
        }
    }

    private fun queryAll(uin: String? = null) = request(RequestMode.All, uin = uin)

    private fun queryLatest(uin: String? = null): Maybe<MooCoverGson> = request(RequestMode.Latest, uin = uin).flatMapMaybe {
        if (it.isEmpty()) {
            Maybe.empty<MooCoverGson>()
        } else {
            Maybe.just(it.first())
        }
    }

    /**
     * "datas" may be absent; request() maps null to an empty list.
     */
    @GsonEntity
    data class MooCoverResponseGson(
        @SerializedName("datas") val data: List<MooCoverGson>?
    )

    @GsonEntity
    data class MooQueryImageResponseGson(
        @SerializedName("urls") val urlList: List<String>?
    )

    /**
     * Resolves the uin: the argument wins, and otherwise the logged-in user's uin is used. Without
     * a cover id, a numeric uin is required. Example: uin "abc" fails with the digits message,
     * while no uin and no user fails with the login message.
     */
    private fun request(
        mode: RequestMode,
        coverId: Long = 0,
        yearMonth: Int = 0,
        uin: String? = null
    ): Single<List<MooCoverGson>> {
        val userUin = if (uin != null) {
            uin
        } else {
            BaseContext.get().getManager(UserManager::class.java).user()?.uin
        }
        val uinId = userUin?.toLongOrNull()

        if (coverId == 0L && uinId == null) {
            return if (userUin.isNullOrEmpty()) {
                Single.error(RuntimeException("需要登录"))
            } else {
                Single.error(RuntimeException("UIN必须是数字"))
            }
        }

        // 构造请求
        val params = GsonHelper.Companion.JsonBuilder().build {
            put("queryType", mode.serverValue)
            // ByDateOrId sends id and yearMonth, and adds uin only when it parsed as a number.
            // Latest and All send only the optional uin.
            when (mode) {
                RequestMode.ByDateOrId -> {
                    put("id", coverId)
                    put("yearMonth", yearMonth)
                    // uin 加入请求参数
                    uinId?.let { put("uin", it) }
                }
                RequestMode.Latest, RequestMode.All -> {
                    uinId?.let { put("uin", it) }
                }
            }
        }

        val (mn, ms) = "fm.mooCover.MooCoverSvr.QueryCover".split(".").let {
            it.last() to it.dropLast(1).joinToString(".")
        }

        /**
         * When the builder yields null, the request is created without a JSON body.
         */
        return (if (params == null) {
            MusicRequestFactory.create(ms, mn)
        } else {
            MusicRequestFactory.create(ms, mn, JsonRequest.fromJson(params.toString()))
        })
            .buildRequest()
            .let { requestArgs ->
                Single.create(object : SingleOnSubscribe<MooCoverResponseGson> {
                    private var requestId = -1

                    override fun subscribe(emitter: SingleEmitter<MooCoverResponseGson>) {
                        emitter.setCancellable {
                            if (requestId != -1) {
                                MusicRequestSender.cancel(requestId)
                            }
                        }
                        requestId = MusicRequestFactory.send(
                            requestArgs,
                            object : ResponseCallback<MooCoverResponseGson>(MooCoverResponseGson::class.java) {
                                override fun onSuccess(response: MooCoverResponseGson) {
                                    emitter.onSuccess(response)
                                }

                                override fun onError(code: Int) {
                                    if (NetworkCodes.isNetworkError(code)) {
                                        emitter.tryOnError(NetworkError())
                                    } else {
                                        emitter.tryOnError(CgiResponse(null, code))
                                    }
                                }
                            })
                    }
                })
                    .doOnError { NetErrorHook.onNetError(it) }
                    .map { it.data ?: emptyList() }
                    .doOnSuccess { list ->
                        // 缓存起来
                        list.forEach { cache.put(it.id, it) }
                    }
            }
    }

    /**
     * A cache hit returns without any network call. On a miss, an empty server result makes
     * toSingle() fail with NoSuchElementException.
     */
    fun query(id: Long): Single<MooCoverGson> {
        val cached = cache[id]

        return if (cached != null) {
            Single.just(cached)
        } else {
            queryById(id)
                .toSingle()
        }
    }

    /**
     * Gson fills the fields through reflection, so private setters still receive server data.
     * cover alone is publicly writable, so that fetchImage can store the URL it fetched.
     */
    @GsonEntity
    class MooCoverGson : Serializable {
        @SerializedName("id")
        var id: Long = 0
            private set

        @SerializedName("title")
        var title: String = ""
            private set

        @SerializedName("yearMonth")
        var yearMonth: Int = 0
            private set

        /**
         * yearMonth packs the year and the month as year*100 + month. Example: 123405 gives month
         * 5 and year 1234.
         */
        val month: Int
            get() = yearMonth % 100

        val year: Int
            get() = yearMonth / 100

        @SerializedName("userInfo")
        var userInfo: UserInfo = UserInfo()
            private set

        @SerializedName("coverUrl")
        var cover: String = ""

        @SerializedName("songs")
        var song: List<SongEntity> = mutableListOf()
            private set

        override fun toString(): String {
            return "MooCoverGson(id=$id, title=$title, yearMonth=$yearMonth, userInfo=$userInfo, cover=$cover, song=$song)"
        }

        /**
         * Compares all six fields, including the mutable cover, so two copies differ once only one
         * of them has had its URL filled in.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MooCoverGson) return false
            return id == other.id &&
                title == other.title &&
                yearMonth == other.yearMonth &&
                userInfo == other.userInfo &&
                cover == other.cover &&
                song == other.song
        }

        /**
         * Hashes the same six fields as equals with the usual 31 multiplier, keeping hashCode
         * consistent with equals.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + yearMonth
            result = 31 * result + userInfo.hashCode()
            result = 31 * result + cover.hashCode()
            result = 31 * result + song.hashCode()
            return result
        }
    }

    data class UserInfo(
        @SerializedName("uin") val uin: String = "",
        @SerializedName(value = "avatar", alternate = ["avatar_url"]) val avatar: String = "",
        @SerializedName("nick") val nick: String = ""
    ) : Serializable

    /**
     * The no-argument call resolves to the private queryAll(uin = null), so it always queries for
     * the logged-in user.
     */
    fun queryAll(updateUin: Boolean): Single<List<MooCoverGson>> = queryAll()

    val debug: Boolean
        get() {
            // Reads the flag from the preferences opened in onCreate; the default is false.
            return sp.getBoolean(SP_KEY_DEBUG_MODE, false)
        }

    fun setDebug(status: Boolean) {
        // apply() writes asynchronously; the in-memory value is visible to the debug getter right
        // away.
        sp.edit().putBoolean(SP_KEY_DEBUG_MODE, status).apply()
    }

    /**
     * 获取展示用图
     */
    fun getImageFileForDisplay(data: MooCoverGson): Single<File> {
        // Submits the work under the cover id. The file is rendered at screen width with RGB_565,
        // wrapped into a one-item list for the pool, then unwrapped.
        return taskPool.put(listOf(data.id)) {
            getImageFileForShare(data, ScreenUtils.getScreenWidth(), Bitmap.Config.RGB_565).map { f -> listOf(f) }
        }.map { it.first() }
    }

    /**
     * 获取分享用图
     */
    fun getImageFileForShare(
        data: MooCoverGson,
        targetWidth: Int,
        config: Bitmap.Config
    ): Single<File> {
        // The path is computed when the method is called, not on subscribe, so store must already
        // be set by onCreate.
        val outputFile = store.getFile("${data.userInfo.uin}/${data.id}.png")

        // 输出目标存在就直接使用
        if (outputFile.exists()) {
            return Single.just(outputFile)
        }

        // A logged-in user is required, because that user's avatar and nick name are drawn onto
        // the image.
        val userManager = context.getManager(UserManager::class.java)
        val user = userManager.user()
            ?: return Single.error<File>(RuntimeException("没有登录"))

        // 不存在则创建
        return fetchImage(data).flatMap {
            // The avatar is appended last, so after sorting, the final file is the avatar and the
            // ones before it are cover images.
            downloadImages(
                listOf(
                    it, user.avatar
                )
            )
        }.map {
            // Drops the trailing avatar, leaving only the cover images for the composer.
            val images = it.dropLast(1)

            // Picks the month label by index month - 1; for example, month 3 gives "MAR". A month
            // outside 1..12 gives an empty label through getOrNull.
            val (image, isBackgroundImageUsed) = CoverImageComposer()
                .compose(
                    targetWidth,
                    images,
                    context.rootContext,
                    monthMap.getOrNull(data.month - 1)?.uppercase() ?: "",
                    it.last(),
                    user.nickName,
                    config
                )

            val outputDir = outputFile.parentFile
            FileUtils.ensureDirectory(outputDir)

            // When a background image was used, the file is written with a .dpng extension;
            // String.replace changes every ".png" in the absolute path.
            val realOutFile = if (isBackgroundImageUsed) {
                File(outputFile.absolutePath.replace(".png", ".dpng"))
            } else {
                outputFile
            }

            // Root-directory creation is synchronized on store, so concurrent renders do not race
            // on it.
            synchronized(store) {
                FileUtils.ensureDirectory(store.getRootDir())
            }

            // Any old file is deleted first, and the bitmap is then written as a PNG; the quality
            // argument has no effect on PNG output.
            realOutFile.delete()
            realOutFile.outputStream().buffered().use { stream ->
                image.compress(
                    Bitmap.CompressFormat.PNG,
                    100,
                    stream
                )
            }

            realOutFile
        }.subscribeOn(Schedulers.computation())
    }

    // 生命

    private lateinit var context: RuntimeContext

    /**
     * Sets all three lateinit fields; calling any other method before this throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreate(context: RuntimeContext) {
        this.context = context
        sp = context.rootContext.getSharedPreferences("MooCoverManager", Context.MODE_PRIVATE)
        store = context.storage.open(StorageLocation.EXTERNAL, "moo_cover")
    }

    override fun onDestroy(context: RuntimeContext) {

    }

    fun getStorage() = store

    companion object {

        private const val TAG = "MooCoverManager"

        private const val SP_KEY_DEBUG_MODE = "SP_KEY_DEBUG_MODE"

        private const val SP_KEY_LATEST_MOO_COVER_ID = "SP_KEY_LATEST_MOO_COVER_ID"
        private const val SP_KEY_LAST_CHECK_LATEST_MOO_COVER_DAY = "SP_KEY_LAST_CHECK_LATEST_MOO_COVER_DAY"
        private const val SP_KEY_LAST_NOTIFIED_MOO_COVER_ID = "SP_KEY_LAST_NOTIFIED_MOO_COVER_ID"

        /**
         * Builds the labels "一月" through "十二月" by appending 月 to each numeral.
         */
        private val monthChineseNameMap = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二").map { "${it}月" }
        /**
         * require() is checked once, when the companion is initialized, so a wrong table fails on
         * the first use of the class.
         */
        private val monthMap = arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec").let {
            require(it.size == 12) { "必须为12个月" }
            it
        }
    }
}
