package com.tencent.blackkey.backend.frameworks.download

import android.os.Bundle
import com.tencent.blackkey.backend.frameworks.download.exception.DownloadException
import com.tencent.blackkey.backend.frameworks.download.persistence.entity.DownloadEntity
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import io.reactivex.Completable
import io.reactivex.Single
import java.io.File

/**
 * What is downloaded: dataId keys the task (one task per key), args is stored with it so that a
 * ModelFactory can rebuild the model. DownloadManager drives a task through the stages below.
 */
abstract class DownloadModel(val dataId: String, val args: String) {

    val key: String
        get() = dataId

    /** The stored entities of this model's task; DownloadTask hands them over. */
    var entities: List<DownloadEntity> = emptyList()

    /** Checks that the download may start (rights, an existing local copy...). */
    protected abstract fun checkAndStart(context: RuntimeContext): Completable

    /** Resolves the URL to download and the file it goes to. */
    protected abstract fun resolveRequest(context: RuntimeContext): Single<DownloadRequest>

    /** Checks the written file before the download counts as succeeded. */
    protected abstract fun verifyDownloadedFile(context: RuntimeContext, path: String, request: DownloadRequest, args: Bundle): Completable

    protected abstract fun onDownloadedSucceed(unsafeGlobalContext: RuntimeContext, path: String, args: Bundle): Completable

    abstract fun onDownloadCancelled(context: RuntimeContext, requestStarted: Boolean): Completable

    abstract fun onDownloadFailed(context: RuntimeContext, exception: DownloadException, request: DownloadRequest?): Completable

    protected abstract fun reportDownloadStats(task: DownloadTask)

    fun prepareDownload(context: RuntimeContext): Completable = checkAndStart(context)

    fun createDownloadInfo(context: RuntimeContext): Single<DownloadRequest> = resolveRequest(context)

    fun onStreamingFinished(context: RuntimeContext, path: String, request: DownloadRequest, bundle: Bundle): Completable =
        verifyDownloadedFile(context, path, request, bundle)

    fun onDownloadSucceeded(context: RuntimeContext, path: String, bundle: Bundle): Completable =
        onDownloadedSucceed(context, path, bundle)

    fun onTaskEnded(task: DownloadTask) {
        reportDownloadStats(task)
    }

    /**
     * Drops the task; with removeFiles the files its entities were written to are deleted too.
     */
    open fun remove(context: RuntimeContext, removeFiles: Boolean): Completable = Completable.fromAction {
        if (removeFiles) {
            entities.forEach { entity ->
                if (!entity.path.isNullOrEmpty()) {
                    File(entity.root ?: "", entity.path).delete()
                }
            }
        }
    }
}
