/*
 * Keeps an in-memory list of splash entries, seeded at creation from the database rows that
 * queryValid returns for the current time. update() sends a request carrying the last saved update
 * time. When the reply's updateTime is newer, it wipes the image directory, starts one image
 * download per entry, then replaces the list, the database rows and the saved time. Readers get
 * the first entry through validSplash only once its image file exists. The list is guarded by the
 * instance lock because update() replaces it on an io thread, and every subscription goes into one
 * CompositeDisposable that onDestroy disposes.
 */
package com.tencent.blackkey.frontend.usecase.splash

import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.frameworks.downloadservice.DownloadService
import com.tencent.blackkey.backend.frameworks.network.NetErrorHook
import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.network.NetworkError
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.FileUtils
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.data.storage.FileStorage
import com.tencent.blackkey.data.storage.StorageLocation
import com.tencent.blackkey.frontend.usecase.splash.model.SplashResponse
import com.tencent.blackkey.frontend.usecase.splash.persistence.Splash
import com.tencent.blackkey.frontend.usecase.splash.persistence.SplashDatabase
import com.tencent.blackkey.frontend.usecase.splash.persistence.SplashPreferences
import com.tencent.blackkey.frontend.utils.ScreenUtils
import com.tencent.qqmusiccommon.cgi.request.JsonRequest
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback
import com.tencent.qqmusicplayerprocess.network.MusicRequestSender
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Cancellable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Date

class SplashManager : IManager {

    companion object {
        private const val TAG = "SplashManager"
    }

    private lateinit var context: RuntimeContext

    private lateinit var db: SplashDatabase
    private lateinit var sp: SplashPreferences
    lateinit var storage: FileStorage
        private set

    private val splashes = ArrayList<Splash>()
    private val disposable = CompositeDisposable()

    override fun onCreate(runtimeContext: RuntimeContext) {
        // The cast throws if the runtime context is not a DoubanFMContext. onCreate must run
        // before any other member, since every lateinit field is set here.
        context = runtimeContext as DoubanFMContext
        db = SplashDatabase.create(runtimeContext.rootContext)
        sp = SplashPreferences(runtimeContext.rootContext)
        storage = runtimeContext.storage.obtain(StorageLocation.INNER, "splash_v2")
        splashes.addAll(db.splashDao.queryValid(Date()))
    }

    override fun onDestroy(runtimeContext: RuntimeContext) {
        // Once disposed, a CompositeDisposable disposes anything added later, so an update() after
        // onDestroy does nothing.
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    /**
     * The target file is created before the URL is checked. An empty URL deletes it again and
     * emits an empty string, which update() logs as a failure. A success emits the file's absolute
     * path, and an IOException from createFile becomes an error Single instead of being thrown.
     */
    private fun downloadSplashImgs(file: File, splash: Splash): Single<String> = try {
        FileUtils.createFile(file)
        val url = splash.getPicUrl(ScreenUtils.screenWidth(), ScreenUtils.screenHeight())
        if (url.isEmpty()) {
            file.delete()
            Single.just("")
        } else {
            context.getManager(DownloadService::class.java).download(url, file.absolutePath).map {
                file.absolutePath
            }
        }
    } catch (e: IOException) {
        Single.error(e)
    }

    private fun fetchFromNetwork(): Single<SplashResponse> {
        val request = JsonRequest().apply {
            addLong("updateTime", sp.lastUpdateTime())
        }
        val musicReq = MusicRequestFactory.create(
            "fm.mooFlashScreen.MooFlashScreenServer", "GetFlashScreen", request
        ).buildRequest()
        musicReq.apply { setPriority(3) }

        // id of the sent request, used to cancel it; -1 while nothing has been sent
        var requestId = -1

        // requestId is captured by the cancellable and only set once send returns, so a disposal
        // that lands before then sees -1 and cancels nothing. Failures split into NetworkError for
        // network codes and CgiResponse carrying the code otherwise; doOnError then passes every
        // failure to NetErrorHook.
        return Single.create(SingleOnSubscribe<SplashResponse> { emitter ->
            emitter.setCancellable(Cancellable {
                if (requestId != -1) {
                    MusicRequestSender.cancel(requestId)
                }
            })
            requestId = MusicRequestFactory.send(
                musicReq, object : ResponseCallback<SplashResponse>(SplashResponse::class.java) {
                    override fun onSuccess(response: SplashResponse) {
                        emitter.onSuccess(response)
                    }

                    override fun onError(errorCode: Int) {
                        if (NetworkCodes.isNetworkError(errorCode)) {
                            emitter.onError(NetworkError())
                        } else {
                            emitter.onError(CgiResponse(null, errorCode))
                        }
                    }
                }
            )
        }).doOnError(NetErrorConsumer)
    }

    private fun isSplashImgExists(splash: Splash): Boolean {
        return File(getSplashImgPath(splash)).exists()
    }

    @Synchronized
    fun getSplashImgPath(splash: Splash): String {
        val fileName = "${splash.flashId}.jpg"
        // Downloads and existence checks both derive the path here, so they must stay in step; for
        // example, flashId 42 maps to "<root>/42.jpg".
        return storage.rootPath().toString() + File.separator + fileName
    }

    @Synchronized
    fun hasValidSplashes(): Boolean {
        // Only the first entry's image is checked; later entries are never considered, even if
        // their images exist.
        return splashes.isNotEmpty() && isSplashImgExists(splashes[0])
    }

    @get:Synchronized
    val validSplash: Splash?
        get() = if (hasValidSplashes()) {
            splashes[0]
        } else null

    fun update() {
        disposable.add(fetchFromNetwork().subscribeOn(Schedulers.io())
            .doOnSuccess(Consumer {
                // The saved time is only written in the subscribe consumer below, so this check
                // and the one there see the same old value. Deleting the root directory also drops
                // images of entries that are about to be replaced.
                if (sp.lastUpdateTime() < it.updateTime) {
                    FileUtils.delete(storage.rootDir())
                }
                if (sp.lastUpdateTime() < it.updateTime && it.splashList.isNotEmpty()) {
                    for (splash in it.splashList) {
                        val file = File(getSplashImgPath(splash))
                        // Downloads run independently and are not awaited, so the list and
                        // database are replaced before images land, and validSplash stays null
                        // until the first entry's file appears. A failed download deletes its
                        // partial file.
                        disposable.add(downloadSplashImgs(file, splash).subscribeOn(Schedulers.io())
                            .subscribe(Consumer {
                                if (it.isNotEmpty()) {
                                    L.info(TAG, "[update] download splash ${splash.flashId} img success")
                                } else {
                                    L.info(TAG, "[update] download splash ${splash.flashId} img fail, uri empty")
                                }
                            }, Consumer {
                                L.error(TAG, "[update] download splash img error, splash id = ${splash.flashId}", it)
                                file.delete()
                            }))
                    }
                }
            })
            .subscribe(Consumer {
                if (sp.lastUpdateTime() < it.updateTime) {
                    L.info(TAG, "[update] has new splash infos, update caches")
                    // Takes the same lock as the @Synchronized readers, so they never see a
                    // half-cleared list.
                    synchronized(this) {
                        splashes.clear()
                        splashes.addAll(it.splashList)
                    }
                    // Rows are replaced wholesale; a newer reply with an empty list leaves the
                    // table empty, so the next onCreate loads nothing.
                    db.splashDao.deleteAll()
                    if (it.splashList.isNotEmpty()) {
                        db.splashDao.insertAll(it.splashList)
                    }
                    sp.saveUpdateTime(it.updateTime)
                } else {
                    L.info(TAG, "[update] no need to update splash infos")
                }
            }, UpdateErrorConsumer)
        )
    }
}

private object NetErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        NetErrorHook.onNetError(error)
    }
}

/**
 * Receives errors from the whole update chain, including exceptions thrown inside doOnSuccess,
 * after NetErrorConsumer has already seen request failures.
 */
private object UpdateErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        L.error("SplashManager", "[update] error", error)
    }
}
