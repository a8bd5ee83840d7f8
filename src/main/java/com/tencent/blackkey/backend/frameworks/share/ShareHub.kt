/*
 * Shares content from a ShareRequest to WeChat, QQ and Weibo, and exposes each attempt as an
 * RxJava Maybe. That Maybe succeeds with an empty Response, completes empty on a user cancel
 * (WeChat errCode -2 or the Weibo listener's onComplete), or errors. The public share method picks
 * a platform path by destination. Each path loads the request image through config.loadBitmap via
 * createThumb, writes temporary JPEGs into the FileStorage set up in onCreate, builds the platform
 * payload and hands it to the platform API. When the Maybe ends or is disposed, the whole storage
 * root is deleted and the outcome is reported to PathStatistics. onCreate must run first, because
 * config, context and storage are lateinit and the WeChat and QQ APIs are looked up through
 * context.
 */
package com.tencent.blackkey.backend.frameworks.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.tencent.blackkey.backend.adapters.SnsApiManager
import com.tencent.blackkey.backend.adapters.qq.QqApi
import com.tencent.blackkey.backend.adapters.wechat.WxApi
import com.tencent.blackkey.backend.frameworks.share.adapters.weibo.WeiboApi
import com.tencent.blackkey.backend.frameworks.share.adapters.weibo.WeiboShareException as WeiboException
import com.tencent.blackkey.backend.frameworks.share.adapters.weibo.WeiboMessage
import com.tencent.blackkey.backend.frameworks.share.destination.ShareDestination
import com.tencent.blackkey.backend.frameworks.share.event.ShareEvent
import com.tencent.blackkey.backend.frameworks.share.exception.ClientNotInstalledException
import com.tencent.blackkey.backend.frameworks.share.exception.WechatShareException
import com.tencent.blackkey.backend.frameworks.statistics.PathStatistics
import com.tencent.blackkey.common.frameworks.moduler.Export
import com.tencent.blackkey.common.frameworks.moduler.ICleanable
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.UrlUtils
import com.tencent.blackkey.common.utils.prepareParent
import com.tencent.blackkey.common.utils.sizeOf
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.data.storage.FileStorage
import com.tencent.blackkey.frontend.utils.byteSize
import com.tencent.blackkey.frontend.utils.compress
import com.tencent.blackkey.frontend.utils.saveToFile
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMusicObject
import com.tencent.mm.opensdk.modelmsg.WXMusicVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import io.reactivex.Single
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe
import org.apache.commons.io.FilenameUtils
import java.io.FileNotFoundException
import java.io.FileOutputStream
import kotlin.math.roundToInt

@Export(config = ShareConfig::class)
class ShareHub : IManager, ICleanable {

    /**
     * Empty result marker that carries no data, so callers learn only that a share succeeded.
     */
    class Response

    /**
     * All three are set only in onCreate, and reading them earlier throws
     * UninitializedPropertyAccessException. storage is the scratch area for temporary share images
     * and is wiped after each share and by cleanLocalCache.
     */
    private lateinit var config: ShareConfig
    private lateinit var context: RuntimeContext
    private lateinit var storage: FileStorage

    override fun onCreate(context: RuntimeContext) {
        this.context = context
        this.config = context.getConfig(ShareConfig::class.java)
        this.storage = config.storageFor(context)
    }

    override fun onDestroy(context: RuntimeContext) {
        // nothing to do
    }

    /**
     * Resolved through the SnsApiManager on every access rather than cached, so it reflects
     * whatever that manager holds at the moment of the call.
     */
    private val wxApi: WxApi
        get() = context.getManager(SnsApiManager::class.java).wxApi

    private val qqApi: QqApi
        get() = context.getManager(SnsApiManager::class.java).qqApi

    /**
     * Plain music card in which the page URL fills both musicUrl and its low-band variant and the
     * audio URL fills both data URLs, so the same links are used whatever the network quality.
     */
    private fun buildWxMusicMessage(request: ShareRequest): WXMediaMessage {
        val wxMusic = WXMusicObject().also {
            it.musicLowBandUrl = request.url()
            it.musicUrl = request.url()
            it.musicDataUrl = request.audioUrl()
            it.musicLowBandDataUrl = request.audioUrl()
        }
        return WXMediaMessage().apply {
            mediaObject = wxMusic
        }
    }

    /**
     * Music-video card built from the already loaded full image. The image is written to a fixed
     * file name after deleting any earlier copy, so only the latest music-video image exists at a
     * time.
     */
    private fun buildWxMusicVideoMessage(request: ShareRequest, origin: Bitmap, context: Context): WXMediaMessage {
        val wxMusic = WXMusicVideoObject().also {
            it.musicUrl = request.url()
            it.musicDataUrl = request.audioUrl()
            it.singerName = request.description
            it.duration = request.duration()
            it.identification = request.identification()
            val imgFile = storage.fileFor("shareSongImage_music_video_temp.jpg")
            imgFile.delete()
            imgFile.parentFile?.mkdirs()

            saveToFile(origin, imgFile)
            // Only files under 1048576 bytes (1 MiB) are attached as hdAlbumThumbFilePath. Larger
            // files leave the field unset and the share goes ahead without it. With a content URI,
            // read permission is granted to the WeChat package so it can open the file.
            if (imgFile.length() < 1048576) {
                it.hdAlbumThumbFilePath = if (checkCanUseFileProviderToWx()) {
                    L.info("ShareHub", "share hdAlbumThumb file use fileProvider")
                    val imageUri = config.fileUri(context, imgFile)
                    context.grantUriPermission("com.tencent.mm", imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    imageUri.toString()
                } else {
                    L.info("ShareHub", "share hdAlbumThumb file use fileAbsolutePath")
                    imgFile.absolutePath
                }
            } else {
                L.warn("ShareHub", "AlbumThumbFile need small than 1M")
            }
        }
        return WXMediaMessage().apply {
            mediaObject = wxMusic
        }
    }

    private fun checkCanUseFileProvider(): Boolean {
        // FileProvider content URIs need API 24 (N) or later and a config that supports them.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && config.supportsFileProvider()
    }

    private fun checkCanUseFileProviderToWx(): Boolean {
        // A null SDK handle counts as level 0, which falls below the threshold, so sharing falls
        // back to absolute file paths.
        return (wxApi.api()?.wxAppSupportAPI ?: 0) >= 0x27000D00 && checkCanUseFileProvider()
    }

    /**
     * Loads the request image at the given width and can cap its byte size. A negative sizeLimit,
     * such as the default -1, skips the cap; otherwise a bitmap whose byteSize exceeds the limit
     * is passed to compress with that limit. request.bitmapTransform is then called for its effect
     * and the same instance continues downstream, so any transform has to work in place.
     */
    private fun createThumb(context: Context, request: ShareRequest, width: Int, sizeLimit: Int = -1): Single<Bitmap> {

        val uri = request.imageUrl()

        return config.loadBitmap(context, uri, width)
                .map {
                    if (sizeLimit < 0) {
                        return@map it
                    }
                    if (byteSize(it) > sizeLimit) {
                        return@map compress(it, sizeLimit, 100)
                    } else {
                        return@map it
                    }
                }
                .map {
                    request.bitmapTransform(it)
                    it
                }
    }

    /**
     * Scales down only and keeps the aspect ratio: a 1000x600 bitmap with targetWidth 240 becomes
     * 240 x round(600 * 0.24) = 144. A bitmap already at or under the width comes back as the same
     * instance, which resizeToFitWidth compares against to decide whether to recycle.
     */
    private fun fitWidth(bitmap: Bitmap, targetWidth: Int): Bitmap {
        //先拿到大小。。 得记下宽高比
        val wb = bitmap.width.toFloat()
        //宽不用管，直接算该当的高。。。。
        if (wb > targetWidth) {
            return Bitmap.createScaledBitmap(bitmap, targetWidth, (bitmap.height * (targetWidth / wb)).roundToInt(), true)
        }
        return bitmap
    }

    /**
     * Returns a path to a JPEG no wider than targetWidth. Only the bounds are decoded first, so a
     * narrow image costs no full decode and its original path is returned unchanged.
     */
    @Throws(FileNotFoundException::class)
    private fun resizeToFitWidth(path: String, targetWidth: Int): String {
        val option: BitmapFactory.Options = BitmapFactory.Options()
        option.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, option)
        // 先判断图片宽度，small than target，就不需要修正了，优化性能
        if (option.outWidth <= targetWidth) {
            return path
        }

        // A full decode happens only when the image is wider than the target, and the original is
        // recycled once fitWidth has produced a separate scaled bitmap.
        val origin  = BitmapFactory.decodeFile(path)
        val bitmap = fitWidth(origin, targetWidth)
        // we got a new bitmap, so release origin
        if (bitmap != origin) {
            origin.recycle()
        }

        // The copy reuses the source file's base name inside storage, is written as a quality-90
        // JPEG and is also marked for deletion when the JVM exits.
        val targetPath = FilenameUtils.getName(path)

        val targetFile = storage.fileFor(targetPath)
        targetFile.prepareParent()
        targetFile.deleteOnExit()

        FileOutputStream(targetFile).buffered().use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }

        return targetFile.absolutePath
    }

    /**
     * Builds the bundle keys the QQ API expects, then adds the title and summary shared by both
     * branches before dispatching to friend or Qzone sharing.
     */
    private fun shareQQ(activity: Activity, request: ShareRequest): Maybe<Response> {
        return when (request.mediaType()) {
            // Images go out as a local file with req_type 5, pointing to a timestamped temp JPEG
            // so that repeated shares do not clash on the name.
            MediaType.Image -> createThumb(activity, request, 0)
                    .map {
                        val imageTempFile = storage.fileFor("shareSongImage_temp${System.currentTimeMillis()}.jpg")
                        imageTempFile.delete()
                        imageTempFile.parentFile?.mkdirs()

                        saveToFile(it, imageTempFile)

                        val bundle = Bundle()
                        bundle.putString("imageLocalUrl", imageTempFile.absolutePath)
                        bundle.putInt("req_type", 5)
                        bundle
                    }
            else -> createThumb(activity, request, 240)
                    .map {
                        val imageTempFile = storage.fileFor("shareSongImage_temp${System.currentTimeMillis()}.jpg")
                        imageTempFile.delete()
                        imageTempFile.parentFile?.mkdirs()

                        saveToFile(it, imageTempFile)

                        val bundle = Bundle()
                        // QQ friends take imageUrl as a single string while Qzone takes a list,
                        // and both skip the key when the request has no image URL.
                        if (request.destination() == ShareDestination.QQFriend) {
                            if (!TextUtils.isEmpty(request.imageUrl())) {
                                bundle.putString("imageUrl", request.imageUrl())
                            }
                        } else if (request.destination() == ShareDestination.QQZone) {
                            if (!TextUtils.isEmpty(request.imageUrl())) {
                                bundle.putStringArrayList("imageUrl", arrayListOf(request.imageUrl()))
                            }
                        }
                        var targetUrl = request.url()
                        // Tags the link with source=qq. With no audio URL the share is sent as
                        // req_type 1, for example when audioUrl is empty. With an audio URL it is
                        // sent as req_type 2 plus audio_url.
                        targetUrl = UrlUtils.withParam(targetUrl, "source", "qq")
                        val url = request.audioUrl()
                        bundle.putString("targetUrl", targetUrl)
                        if (TextUtils.isEmpty(url)) {
                            bundle.putInt("req_type", 1)
                        } else {
                            bundle.putInt("req_type", 2)
                            bundle.putString("audio_url", url)
                        }
                        bundle
                    }
        }
            .map {
                it.putString("title", request.title)
                it.putString("summary", request.description)
                it
            }
            .flatMapMaybe {
                // The exception is thrown inside the operator, so any other destination surfaces
                // as onError of the returned Maybe rather than escaping the call.
                when (request.destination()) {
                    ShareDestination.QQFriend -> qqApi.shareToQQ(activity, it)
                    ShareDestination.QQZone -> qqApi.shareToQzone(activity, it)
                    else -> throw IllegalArgumentException("unsupported destination: ${request.destination()}")
                }
            }
            .map {
                Response()
            }
    }

    private fun shareWechat(activity: Activity, request: ShareRequest): Maybe<Response> {
        // Checked up front, so a missing client fails with ClientNotInstalledException before any
        // image is loaded.
        if (!wxApi.isInstalled()) {
            return Maybe.error(ClientNotInstalledException("请先安装微信客户端", request.destination()))
        }

        // Unlike the QQ path, this throw happens synchronously in the caller, before any Maybe
        // exists; share routes only the two WeChat destinations here.
        val scene = when (request.destination()) {
            ShareDestination.WechatFriend -> SendMessageToWX.Req.WXSceneSession
            ShareDestination.WechatMoment -> SendMessageToWX.Req.WXSceneTimeline
            else -> throw IllegalArgumentException("unsupported destination: ${request.destination()}")
        }

        return when (request.destination()) {
            // The thumbnail is narrowed to 240 px wide before compression, while the full-size
            // loaded bitmap is kept for the music-video and image payloads below.
            ShareDestination.WechatFriend,
            ShareDestination.WechatMoment -> createThumb(activity, request, 0).map {
                // 缩略图限制在 32KB 以内
                val imgThum: Bitmap = compress(fitWidth(it, 240), 32768, 100)

                val message = when (request.mediaType()) {
                    MediaType.StreamingAudio -> {
                        // Streaming audio becomes a music-video card when the config prefers it
                        // and a plain music card otherwise; every non-image, non-audio type is
                        // sent as a web page link.
                        if (config.preferMusicVideo()) {
                            buildWxMusicVideoMessage(request, it, activity) // 音乐视频
                        } else {
                            buildWxMusicMessage(request)
                        }
                    }

                    MediaType.Image -> {
                        // Image shares are capped at 750 px wide and saved to a timestamped file.
                        // WeChat receives either a content URI, with read access granted to its
                        // package, or the absolute path, as chosen by checkCanUseFileProviderToWx.
                        fitWidth(it, 750).let {
                            val imgFile = storage.fileFor("shareSongImage_temp${System.currentTimeMillis()}.jpg")
                            imgFile.delete()
                            imgFile.parentFile?.mkdirs()

                            saveToFile(it, imgFile)

                            val wxImage = WXMediaMessage()
                            val image = WXImageObject()

                            val imagePath = if (checkCanUseFileProviderToWx()) {
                                L.info("ShareHub", "share image file use fileProvider")
                                val imageUri = config.fileUri(activity, imgFile)
                                activity.grantUriPermission("com.tencent.mm", imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                imageUri.toString()
                            } else {
                                L.info("ShareHub", "share image file use fileAbsolutePath")
                                imgFile.absolutePath
                            }

                            image.imagePath = imagePath

                            wxImage.mediaObject = image

                            wxImage
                        }
                    }
                    else -> {
                        var wxWebPage = WXMediaMessage()
                        val webPage = WXWebpageObject()
                        webPage.webpageUrl = request.url()
                        wxWebPage.mediaObject = webPage
                        wxWebPage
                    }
                }

                // Title, description and thumbnail are set on whichever message was chosen, so all
                // three payload kinds carry them.
                SendMessageToWX.Req(Bundle()).also { req ->
                    req.scene = scene
                    req.message = message
                    req.message.title = request.title
                    req.message.description = request.description
                    req.message.setThumbImage(imgThum)
                }
            }.flatMapMaybe {
                // Bridges the WeChat callback into the Maybe. errCode 0 succeeds, -2 completes
                // without a value, and any other code errors with WechatShareException. Callbacks
                // that arrive after disposal are dropped.
                Maybe.create(MaybeOnSubscribe<Response> { emitter ->
                    wxApi.send(it) { response ->
                        if (emitter.isDisposed) return@send

                        when (response.errCode) {
                            0 -> emitter.onSuccess(Response())
                            -2 -> emitter.onComplete() // 用户取消
                            else -> emitter.onError(WechatShareException(response.errCode, response.errStr))
                        }
                    }
                })
            }
            else -> throw IllegalArgumentException("unsupported destination: ${request.destination()}")
        }
    }

    /**
     * Adapts WeiboApi callbacks to a Maybe emitter. Success emits a Response and onComplete ends
     * empty. Not-installed and failure both end as WeiboShareException, and only the failure keeps
     * its cause.
     */
    private class WeiboShareListener(private val emitter: MaybeEmitter<Response>) : WeiboApi.Listener {

        override fun onComplete() {
            emitter.onComplete()
        }

        override fun onSuccess() {
            emitter.onSuccess(Response())
        }

        override fun onNotInstalled() {
            emitter.onError(WeiboException("新浪微博未安装或不支持", null))
        }

        override fun onFailure(e: Throwable) {
            emitter.onError(WeiboException("分享失败", e))
        }

    }

    private fun shareWeibo(activity: Activity, request: ShareRequest): Maybe<Response> {
        // Pairs the request URL with a thumbnail loaded at width 0 for images and 500 otherwise,
        // then destructures the pair as (imageUrl, thumb).
        return Single.zip(
                Single.just(request.url()),
                when (request.mediaType()) {
                    MediaType.Image -> createThumb(activity, request, 0)
                    else -> createThumb(activity, request, 500)
                }
        ) { first: String, second: Bitmap -> first to second }.flatMapMaybe { (imageUrl, thumb) ->
            val text = request.text()

            // Both branches build the same WeiboMessage, except that streaming audio passes
            // request.description where other types pass an empty string.
            when (request.mediaType()) {
                MediaType.StreamingAudio -> WeiboMessage(text, thumb, "", request.description, imageUrl).let {
                    Maybe.create(MaybeOnSubscribe<Response> { emitter ->
                        WeiboApi.getInstance().share(activity, it, WeiboShareListener(emitter))
                    })
                }
                else -> WeiboMessage(text, thumb, "", """""", imageUrl).let {
                    Maybe.create(MaybeOnSubscribe<Response> { emitter ->
                        WeiboApi.getInstance().share(activity, it, WeiboShareListener(emitter))
                    })
                }
            }
        }.map {
            Response()
        }
    }

    /**
     * Dispatches by destination, then attaches cleanup and statistics. doFinally deletes the
     * storage root once this Maybe ends or is disposed. Success reports true to PathStatistics and
     * errors report false, while an empty completion such as a user cancel reports nothing.
     */
    fun share(activity: Activity, request: ShareRequest): Maybe<Response> {
        val event = ShareEvent(request.destination(), request.extra())
        event.extra.putAll(request.extra().toMap())

        return when (request.destination()) {

            ShareDestination.WechatFriend,
            ShareDestination.WechatMoment -> {
                shareWechat(activity, request)
            }

            ShareDestination.QQFriend,
            ShareDestination.QQZone -> {
                shareQQ(activity, request)
            }

            ShareDestination.Weibo -> {
                shareWeibo(activity, request)
            }

        }.doFinally(Action { storage.rootDir().deleteRecursively() })
                .doOnSuccess(Consumer<Response> {
                    PathStatistics.report(context.tracker, event, false, true)
                })
                .doOnError(Consumer<Throwable> {
                    PathStatistics.report(context.tracker, event, false, false)
                })
    }

    /**
     * Works on the same storage root that share clears after each attempt.
     */
    override fun cleanLocalCache() {
        storage.rootDir().deleteRecursively()
    }

    override fun getLocalCacheSize(): Long {
        return sizeOf(storage.rootDir())
    }

    /**
     * Adds nothing beyond the interface's default handling.
     */
    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }
}
