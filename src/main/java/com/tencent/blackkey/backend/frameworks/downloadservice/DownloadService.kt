/*
 * Wraps a QZDownloader that onCreate builds from the context's DownloaderConfig, a log adapter and
 * a free-flow handler. Two download overloads return an RxJava Single whose subscriber starts the
 * task on subscription, routes the downloader's callbacks through DownloadTaskListener into the
 * emitter, and cancels the task when the Single is disposed. The third overload and abort work
 * directly with task ids and a caller-supplied listener. onCreate must run before any download
 * call, because downloader is lateinit.
 */
package com.tencent.blackkey.backend.frameworks.downloadservice

import com.tencent.blackkey.backend.frameworks.network.freeflow.core.FreeFlowManager
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.qqmusic.downloader.QZDownloader
import com.tencent.qqmusic.downloader.core.base.contracts.DownloaderConfig
import com.tencent.qqmusic.downloader.core.base.contracts.FreeFlowHandler
import com.tencent.qqmusic.module.common.connect.RequestMsg
import com.tencent.qqmusic.module.common.http.HttpRequest
import com.tencent.qqmusic.qzdownloader.downloader.DownloadReport
import com.tencent.qqmusic.qzdownloader.downloader.DownloadResult
import com.tencent.qqmusic.qzdownloader.downloader.Downloader
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.Disposable
import java.io.File

class DownloadService : IManager {
    /**
     * Assigned in onCreate before createDownloader runs, since createDownloader reads it.
     */
    private lateinit var mContext: RuntimeContext

    lateinit var downloader: QZDownloader
        private set

    private fun createDownloader(): QZDownloader {
        return QZDownloader(mContext.rootContext).apply {
            // The lambda given to getConfig builds a DefaultDownloadConfig.
            setConfig(mContext.getConfig(DownloaderConfig::class.java) { DefaultDownloadConfig() })
            setLogger(DownloadLogAdapter())
            setFreeFlowHandler(FreeFlowListener())
        }
    }

    override fun onCreate(context: RuntimeContext) {
        mContext = context
        downloader = createDownloader()
    }

    override fun onDestroy(context: RuntimeContext) {}

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    class DownloadOutcome(
        val file: File,
        val report: DownloadReport?
    )

    /**
     * Bridges one downloader task to one SingleEmitter: a cancel becomes DownloadError(-5), a
     * failure carries the result's fail reason, a success emits the target file with its report,
     * and progress is forwarded as whole percents.
     */
    inner class DownloadTaskListener(
        private val emitter: SingleEmitter<DownloadOutcome>,
        private val filePath: String,
        private val onProgress: ((Int) -> Unit)?
    ) : Downloader.DownloadListener {
        override fun onDownloadCanceled(key: String) {
            // tryOnError drops the error instead of raising it when the Single is already
            // disposed, which is the case after dispose has cancelled the task.
            emitter.tryOnError(DownloadError(-5))
        }

        override fun onDownloadFailed(key: String, result: DownloadResult) {
            emitter.onError(DownloadError(result.status.failReason))
        }

        private var progress = 0

        // Reports the percentage only when it changes.
        override fun onDownloadProgress(key: String, total: Long, downloaded: Long, extra: Long) {
            // Example: 512 of 2048 bytes gives 25. Because progress starts at 0, a 0% update is
            // never forwarded. With a total of 0 the division yields NaN or Infinity, which toInt
            // turns into 0 or Int.MAX_VALUE.
            val percent = (downloaded.toDouble() / total * 100).toInt()
            if (percent == progress) {
                return
            }
            progress = percent
            onProgress?.invoke(progress)
        }

        override fun onDownloadSucceed(key: String, result: DownloadResult) {
            emitter.onSuccess(
                DownloadService.DownloadOutcome(
                    file = File(filePath),
                    report = result.report
                )
            )
        }
    }

    /**
     * Starts a download from a RequestMsg built from the target and the given params.
     */
    inner class HeaderDownloadSubscriber(
        private val target: String,
        private val params: Map<String, String>,
        private val filePath: String,
        private val onProgress: ((Int) -> Unit)?
    ) : SingleOnSubscribe<DownloadOutcome> {
        /**
         * -1 means no live task: before subscribe, after a failed start and after dispose.
         */
        private var taskId = -1

        override fun subscribe(emitter: SingleEmitter<DownloadOutcome>) {
            val listener = DownloadTaskListener(emitter, filePath, onProgress)

            val msg = RequestMsg(target).apply {
                for ((key, value) in params) {
                    putParam(key, value)
                }
            }

            // A returned id of -1 counts as a failed start, and the Single then fails with
            // DownloadError(6).
            taskId = downloader.download(msg, 2, filePath, listener)
            if (taskId == -1) {
                emitter.tryOnError(DownloadError(6))
            }
            // Disposing the Single now cancels this task.
            emitter.setDisposable(DownloadDisposable())
        }

        inner class DownloadDisposable : Disposable {
            override fun dispose() {
                val id = taskId
                // taskId is cleared before cancel so that isDisposed reads true from then on.
                taskId = -1
                downloader.cancel(id)
            }

            override fun isDisposed(): Boolean {
                return taskId == -1
            }
        }
    }

    /**
     * Same flow as HeaderDownloadSubscriber, but downloads the target string directly with no
     * request params.
     */
    inner class FileDownloadSubscriber(
        private val target: String,
        private val filePath: String,
        private val onProgress: ((Int) -> Unit)?
    ) : SingleOnSubscribe<DownloadOutcome> {
        private var taskId = -1

        override fun subscribe(emitter: SingleEmitter<DownloadOutcome>) {
            val listener = DownloadTaskListener(emitter, filePath, onProgress)

            taskId = downloader.download(target, filePath, listener)
            if (taskId == -1) {
                emitter.tryOnError(DownloadError(6))
            }
            emitter.setDisposable(DownloadDisposable())
        }

        inner class DownloadDisposable : Disposable {
            override fun dispose() {
                val id = taskId
                taskId = -1
                downloader.cancel(id)
            }

            override fun isDisposed(): Boolean {
                return taskId == -1
            }
        }
    }

    /**
     * Nothing is fetched until the Single is subscribed, and each subscription starts its own
     * download.
     */
    fun download(
        target: String,
        filePath: String,
        onProgress: ((Int) -> Unit)? = null
    ): Single<DownloadOutcome> {
        return Single.create(FileDownloadSubscriber(target, filePath, onProgress))
    }

    /**
     * Variant whose params are written into the request message before the download starts.
     */
    fun download(
        target: String,
        params: Map<String, String>,
        filePath: String,
        onProgress: ((Int) -> Unit)? = null
    ): Single<DownloadOutcome> {
        return Single.create(HeaderDownloadSubscriber(target, params, filePath, onProgress))
    }

    /**
     * Skips Rx: the caller's listener receives the raw callbacks, and the returned id can be
     * passed to abort.
     */
    fun download(target: String, filePath: String, listener: Downloader.DownloadListener): Int {
        return downloader.download(target, filePath, listener)
    }

    fun abort(taskId: Int) {
        downloader.abort(taskId)
    }

    /**
     * Forwards the downloader's free-flow checks and requests to the FreeFlowManager singleton.
     */
    private class FreeFlowListener : FreeFlowHandler {
        override fun isFreeFlowActive(): Boolean = FreeFlowManager.getInstance().isFreeFlowActive()

        override fun isFreeFlowEnabled(): Boolean = FreeFlowManager.getInstance().isFreeFlowEnabled()

        override fun handleRequest(request: HttpRequest) {
            FreeFlowManager.getInstance().handleRequest(request)
        }
    }
}
