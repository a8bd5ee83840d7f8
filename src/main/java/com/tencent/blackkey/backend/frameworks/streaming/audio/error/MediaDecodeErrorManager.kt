/*
 * Records decode failures by file and player, and handles the reports on a single background
 * consumer. enqueueErrorReport records each failing file, queues the report and starts a consumer
 * if none is running. The consumer drains the queue on the configured scheduler. It forwards
 * flag-2 paths to the config, deletes flag-4 files and cached private files, and drops the records
 * of deleted files. onCreate must run before any enqueue, since it creates the queue and picks the
 * scheduler.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio.error

import android.os.Bundle
import android.text.TextUtils
import com.tencent.blackkey.backend.frameworks.streaming.audio.PlayerType
import com.tencent.blackkey.backend.frameworks.streaming.audio.cache.CacheSongManager
import com.tencent.blackkey.common.frameworks.moduler.Export
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.Implementation
import com.tencent.blackkey.common.frameworks.moduler.Import
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.FlagUtils
import com.tencent.blackkey.component.logger.L
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue

/**
 * 该类为播放器组件提供一个错误上报的通路，使用一个队列来处理上报。
 */
@Export(config = MediaDecodeErrorManager.ErrorReportConfig::class)
class MediaDecodeErrorManager : IManager {

    /**
     * Records are written before the report is queued, so errorRecord finds the failure before the
     * consumer reaches it. A second report for the same path and player overwrites the first
     * record.
     */
    fun enqueueErrorReport(report: ErrorReport) {
        synchronized(errorRecord) {
            report.items.map {
                val record = ErrorRecord(
                    ErrorRecordKey(it.filePath, report.playerType),
                    File(it.filePath).lastModified()
                )
                errorRecord.put(record.key, record)
            }
        }
        decodeErrorReportQueue.put(report)
        ensureConsumer()
    }

    /**
     * Shares the instance lock with pollOrRelease. While this method subscribes and assigns
     * reporting, the consumer cannot clear it. A report put just before the consumer's final poll
     * is either taken by that poll or starts a new consumer here.
     */
    @Synchronized
    private fun ensureConsumer() {
        // 消费者尚未创建或已结束时重新创建
        if (reporting?.isDisposed == false) {
            return
        }
        reporting = Completable.fromAction {
            // The unlocked poll handles the common case; only an empty result takes the lock to
            // retry and release.
            var element = decodeErrorReportQueue.poll() ?: pollOrRelease()
            while (element != null) {
                handleErrorReport(element)
                element = decodeErrorReportQueue.poll() ?: pollOrRelease()
            }
        }
            .subscribeOn(errorQueueConsumer)
            .subscribe({}, {

            })
    }

    @Synchronized
    private fun pollOrRelease(): ErrorReport? {
        val element = decodeErrorReportQueue.poll()
        if (element == null) {
            reporting = null
        }
        return element
    }

    /**
     * A null path counts as not private.
     */
    private fun isFilePrivateAsset(filePath: String?) =
        filePath?.let { it.contains("/blackkey/") || it.contains("/com.tencent.blackkey/") }
            ?: false

    private fun handleErrorReport(report: ErrorReport) {
        val bundle = report.bundle
        val items = report.items
        // 带标记 2 的文件交给上报配置
        val otherReporter = items.asSequence()
            .filter { FlagUtils.hasFlag(it.flags, 2) }
            .map { it.filePath }
            .toList()
        // Called for every report, even when no path has flag 2.
        context.getConfig(ErrorReportConfig::class.java)
            .reportErrors(bundle, otherReporter)

        // 带标记 4 或 1 的文件需要处理
        val needHandleFiles = items.asSequence()
            .filter { FlagUtils.hasFlag(it.flags, 4) or FlagUtils.hasFlag(it.flags, 1) }
            .map { it.filePath }
            .toList()

        // 带标记 4 的文件直接删除
        val deleteSet = LinkedHashSet<String>().apply {
            addAll(
                items.asSequence().filter { FlagUtils.hasFlag(it.flags, 4) }
                    .map { it.filePath }
                    .toList()
            )
        }
        val internalFileSet = LinkedHashSet<String>()
        val externalFileSet = LinkedHashSet<String>()

        val cacheSongManager = context.getManager(CacheSongManager::class.java)

        // A flag-1 path inside the private directories is deleted only if it is a cached song.
        // Other private paths and outside paths are only logged.
        for (it in needHandleFiles) {
            if (TextUtils.isEmpty(it)) {
                continue
            }
            if (isFilePrivateAsset(it)) {
                if (cacheSongManager.isCachedSong(it)) {
                    // 如果该文件是缓存文件
                    deleteSet.add(it)
                } else {
                    internalFileSet.add(it)
                }
            } else {
                externalFileSet.add(it)
            }
        }

        L.i(TAG, "[handleErrorReport] deletableFiles: %s\ninternalFiles: %s\nexternalFiles: %s", deleteSet, internalFileSet, externalFileSet)

        // Only successful deletions are listed, so a file that could not be deleted keeps its
        // records.
        val deletedList = arrayListOf<String>()
        deleteSet.forEach {
            if (!File(it).delete()) {
                L.e(TAG, "[handleErrorReport] failed to delete file: $it")
            } else {
                deletedList.add(it)
            }
        }

        // 先尝试对能删除的文件进行处理一下
        PlayerType.values().forEach {
            removeRecord(deletedList, it)
        }
    }

    private val TAG = "MediaDecodeErrorManager"

    private lateinit var context: RuntimeContext
    /**
     * The running consumer; it is null when none has started or pollOrRelease found the queue
     * empty.
     */
    private var reporting: Disposable? = null
    private lateinit var errorQueueConsumer: Scheduler

    private lateinit var decodeErrorReportQueue: BlockingQueue<ErrorReport>
    /**
     * Guarded by its own monitor rather than the instance lock.
     */
    private val errorRecord: MutableMap<ErrorRecordKey, ErrorRecord> = LinkedHashMap()

    override fun onCreate(context: RuntimeContext) {
        this.context = context
        decodeErrorReportQueue = LinkedBlockingQueue()
        errorQueueConsumer = context.getConfig(ErrorReportConfig::class.java).scheduler
    }

    override fun onDestroy(context: RuntimeContext) {
        reporting?.dispose()
    }

    /**
     * Example: a failure is recorded at lastModified 1000. If the file is then rewritten to 2000,
     * or deleted (File.lastModified gives 0), the times differ, so the record is dropped and null
     * is returned.
     */
    fun errorRecord(path: String, player: PlayerType): ErrorRecord? {
        synchronized(errorRecord) {
            val key = ErrorRecordKey(path, player)
            val max = errorRecord[key] ?: return null
            // 当记录中存在 max 的时候，检查一下是否修改时间一致，
            // 不一致的话，说明文件已经被删除或者又被下载下来
            val lastModified = File(path).lastModified()
            if (max.lastModified == lastModified) {
                return max
            }
            errorRecord.remove(key)
            return null
        }
    }

    fun removeRecord(paths: List<String>, player: PlayerType) {
        synchronized(errorRecord) {
            paths.forEach {
                errorRecord.remove(ErrorRecordKey(it, player))
            }
        }
    }

    /**
     * Holds the modification time of the file at the moment the failure was recorded.
     */
    data class ErrorRecord(val key: ErrorRecordKey, val lastModified: Long)

    data class ErrorRecordKey(val path: String, val player: PlayerType)

    @Import(defaultImpl = DefaultErrorReportConfig::class)
    interface ErrorReportConfig {
        fun reportErrors(bundle: Bundle, list: List<String>)
        val scheduler: Scheduler
    }

    @Implementation
    class DefaultErrorReportConfig : ErrorReportConfig {
        override fun reportErrors(bundle: Bundle, list: List<String>) {}
        override val scheduler: Scheduler
            get() = Schedulers.io()
    }
}
