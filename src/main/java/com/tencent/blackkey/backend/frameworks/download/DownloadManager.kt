/*
 * Moves download tasks through a pipeline of keyed queues: memory (not yet stored), enqueued,
 * prepared, executing, ended and removing. Public calls such as enqueue, start, stop, pause,
 * resume and remove only shift tasks between queues or flip their running flag under queueLock,
 * then call doSomeWork. doSomeWork posts a message to a HandlerThread pump. The pump calls
 * consumeOnce until no stage reports progress, and the stages that launch Rx work on the
 * configured scheduler send each task on to its next queue from callbacks, which then request
 * another pass. taskInstances keeps one DownloadTask per key under its own monitor, and order
 * supplies the priority used when tasks are taken. onCreate must run first, because it fills the
 * lateinit fields and starts the pump.
 */
package com.tencent.blackkey.backend.frameworks.download

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.tencent.blackkey.apn.restrict.INetworkRestrict
import com.tencent.blackkey.apn.restrict.RestrictType
import com.tencent.blackkey.backend.frameworks.download.exception.CancelException
import com.tencent.blackkey.backend.frameworks.download.exception.DownloadException
import com.tencent.blackkey.backend.frameworks.download.exception.PrepareException
import com.tencent.blackkey.backend.frameworks.download.exception.PrepareFailedException
import com.tencent.blackkey.backend.frameworks.download.exception.RequestException
import com.tencent.blackkey.backend.frameworks.download.order.DownloadOrder
import com.tencent.blackkey.backend.frameworks.download.persistence.DownloadDatabase
import com.tencent.blackkey.backend.frameworks.download.persistence.entity.DownloadEntity
import com.tencent.blackkey.backend.frameworks.downloadservice.DownloadService
import com.tencent.blackkey.common.frameworks.moduler.Export
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.PathUtils
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.data.storage.FileStorage
import com.tencent.qqmusic.download.DownloadCallback
import com.tencent.qqmusic.download.Downloader
import com.tencent.qqmusic.module.common.connect.RequestMsg
import io.reactivex.Flowable
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.Callable
import kotlin.math.max

@Export(config = DownloadManagerConfig::class)
class DownloadManager : IManager {

    private val TAG = "DownloadManager"

    private lateinit var context: RuntimeContext

    private lateinit var config: DownloadManagerConfig

    /**
     * Taken from DownloadService in onCreate; createStreamingWork uses it to start and cancel HTTP
     * transfers.
     */
    private lateinit var downloadService: Downloader

    /**
     * Read through config on every access, so each download resolves the storage root again.
     */
    val storage: FileStorage
        get() = config.getStorage(context)

    /**
     * Lazy, so the database is opened on first use rather than in onCreate.
     */
    private val db: DownloadDatabase by lazy {
        config.getDatabase(context)
    }

    private lateinit var scheduler: Scheduler
    /**
     * Caps the size of executingQueue in consumePrepared; nothing in this class reassigns it, so
     * at most one task is handed to the downloader per free slot.
     */
    private var maxConcurrency: Int = 1

    private val pump = PumpThread()

    /**
     * Cache of live tasks by model key, guarded by synchronized(taskInstances); entries are
     * dropped only after consumeRemoving's model removal completes.
     */
    val taskInstances = LinkedHashMap<String, DownloadTask>()

    /**
     * Tasks whose entities have not yet been inserted into the database.
     */
    private val memoryQueue = LinkedHashMap<String, DownloadTask>()
    /**
     * Stored tasks waiting for prepareDownload; consumeQueued takes only those whose running flag
     * is set.
     */
    private val enqueuedQueue = LinkedHashMap<String, DownloadTask>()
    val preparedQueue = LinkedHashMap<String, DownloadTask>()
    /**
     * Its size is compared with maxConcurrency, so a task must stay here until its download chain
     * finishes.
     */
    val executingQueue = LinkedHashMap<String, DownloadTask>()
    /**
     * Failed tasks are kept here by consumeEnded so that start or enqueue can re-run them.
     */
    val endedQueue = LinkedHashMap<String, DownloadTask>()
    private val removingQueue = LinkedHashMap<String, DownloadTask>()

    /**
     * Used to purge a key from every stage before a task is re-queued, so one key never sits in
     * two queues.
     */
    private val allQueue = arrayOf(
        memoryQueue,
        enqueuedQueue,
        preparedQueue,
        executingQueue,
        endedQueue,
        removingQueue
    )
    /**
     * Keys are added by enqueue, start and resume and dropped by stop, pause, remove and
     * consumeRemoving; takeAll sorts by position in it.
     */
    private val order = DownloadOrder<String>()

    /**
     * Guards all six queues; consumeOnce holds it for a whole pass, so async callbacks that lock
     * it wait until the pass ends.
     */
    val queueLock = Object()

    private val modelFactories: ArrayList<ModelFactory> = arrayListOf()

    /**
     * Sets context, config, downloader and scheduler before starting the pump, because a pump pass
     * may touch any of them.
     */
    override fun onCreate(context: RuntimeContext) {
        this.context = context
        this.config = context.getConfig(DownloadManagerConfig::class.java)
        downloadService = context.getManager(DownloadService::class.java).downloader
        scheduler = config.getScheduler()
        pump.start()
    }

    /**
     * quitSafely still delivers messages already due, so the work request posted just before it
     * gets one final drain.
     */
    override fun onDestroy(context: RuntimeContext) {
        pump.flushWork()
        pump.quitSafely()
    }

    /**
     * Filters stored rows by model class simple name, then maps each row through get so callers
     * receive the cached instances; get reads the database synchronously inside the map.
     */
    fun query(model: Class<out DownloadModel>): Flowable<List<DownloadTask>> {
        return db
            .getDownloadDao()
            .queryModel(model.simpleName)
            .map { taskList ->
                taskList.mapNotNull { task -> get(task.getKey()) }
            }
    }

    /**
     * Returns the cached task, or loads its entities, builds a model through the factories, caches
     * the task and parks it in a queue. Returns null when no rows exist for the key. createModel's
     * RuntimeException escapes from here when no factory matches.
     */
    fun get(id: String): DownloadTask? {
        val newTask: DownloadTask
        synchronized(taskInstances) {
            val task = taskInstances[id]
            if (task != null) {
                return task
            }
            // The database read runs under the taskInstances lock, so two concurrent calls for one
            // key cannot create two instances.
            val taskList = db
                .getDownloadDao()
                .queryByKey(id)
            if (taskList.isEmpty()) {
                return null
            }
            val model = createModel(taskList.first())
            newTask = DownloadTask(context, model, taskList)
            taskInstances[id] = newTask
        }

        // A freshly loaded task must sit in some queue for the pump to see it; one not yet Ended
        // waits in enqueuedQueue until its running flag is set.
        synchronized(queueLock) {
            when {
                newTask.state == TaskState.Ended -> {
                    endedQueue[newTask.model.key] = newTask
                }
                else -> {
                    enqueuedQueue[newTask.model.key] = newTask
                }
            }
        }

        return newTask
    }

    fun query(): Flowable<List<DownloadTask>> {
        return db.getDownloadDao().query().map { taskList ->
            taskList.mapNotNull { task -> get(task.getKey()) }
        }
    }

    /**
     * Returns one task per input model, reusing the existing instance when the key is already
     * cached. The restriction check runs before any change to order or the queues.
     */
    fun enqueue(model: List<DownloadModel>): List<DownloadTask> {
        // paused by apn restriction -> no download enqueue
        ensureNotRestricted()

        order.add(
            model.map { it.key }
        )

        // just wrapper all model to task
        val _tasks = model.map {
            // Each new task gets a single entity holding the model's key, args and class simple
            // name; createModel and the model query later rely on these.
            val taskList = listOf(
                DownloadEntity(
                    it.key,
                    it.args,
                    it.javaClass.simpleName,
                    "",
                    0L,
                    "",
                    "",
                    false,
                    true,
                    0,
                    0L,
                    ""
                )
            )
            // A task is built for every model, even a duplicate; duplicates are thrown away below.
            DownloadTask(context, it, taskList)
        }

        // existing instances that share a key with one of the new tasks
        val duplicatedTasks = mutableListOf<DownloadTask>()
        val results = mutableListOf<DownloadTask>()

        val needReEnqueue = mutableListOf<DownloadTask>()

        // A key already cached keeps its old instance in results. Repeated keys within one list
        // resolve to the first one registered, so two models both keyed A yield the same task
        // twice.
        run {
            synchronized(taskInstances) {
                _tasks.forEach { task ->
                    taskInstances[task.model.key]?.let {
                        duplicatedTasks += it
                        results += it
                        return@forEach
                    }
                    results += task
                    taskInstances[task.model.key] = task
                }
            }
        }

        // 这里先确定好那些任务需要re-enqueue
        duplicatedTasks.let { oldTasks ->
            oldTasks.filterTo(needReEnqueue) { it.state == TaskState.None || (it.state == TaskState.Ended && it.error != null) }
        }

        // Re-run tasks are purged from every queue and reset, then placed in memoryQueue so their
        // entities are inserted again before queuing.
        synchronized(queueLock) {
            // 从任务实例中找到重复的，且不是正在执行的，重置后放入memoryQueue准备入库和re-enqueue
            needReEnqueue.forEach { task ->
                allQueue.forEach { job -> job.remove(task.model.key) }
                task.reset()
                task.setRunning(true)
                memoryQueue[task.model.key] = task
            }
            // 上面是needReEnqueue，这里是需要补充一下新的任务了
            _tasks.forEach { task ->
                if (results.any { it === task }) {
                    task.setRunning(true)
                    memoryQueue[task.model.key] = task
                }
            }
        }

        doSomeWork()

        return results
    }

    /**
     * Pulls tasks out of the four active queues and parks them in endedQueue with running cleared;
     * consumeEnded later marks them Ended. removingQueue is left alone, so a pending removal still
     * proceeds.
     */
    private fun stopInternal(tasks: List<DownloadTask>) {
        synchronized(queueLock) {
            tasks.forEach { job ->
                arrayOf(memoryQueue, enqueuedQueue, preparedQueue, executingQueue).forEach { q -> q.remove(job.model.key) }
                job.setRunning(false)
                endedQueue[job.model.key] = job
            }
        }
        doSomeWork()
    }

    /**
     * get creates instances even for keys never enqueued here. A task in None, or Ended with an
     * error, is purged and sent through memoryQueue again, without the reset that enqueue does. A
     * Queued or Prepared task only gets its running flag set.
     */
    fun start(id: List<String>) {
        // paused by apn restriction -> no download enqueue
        ensureNotRestricted()

        order.add(id)

        val ended = mutableListOf<DownloadTask>()

        id.forEach { jobId ->
            // when start -> we create task even this model is not enqueued
            get(jobId)?.let {
                ended += it
            }
        }

        synchronized(queueLock) {
            // 1.提取未下载的任务
            // 2.提取需要重新下载的
            // 3.重新入memory队列即可
            ended
                .filter {
                    it.state == TaskState.None || (it.state == TaskState.Ended && it.error != null)
                }
                .also { it ->
                    // 找到未下载或需要重新下载的，放入memoryQueue准备入库和re-enqueue
                    it.forEach { task ->
                        allQueue.forEach { job -> job.remove(task.model.key) }
                        task.setRunning(true)
                        memoryQueue[task.model.key] = task
                    }
                }

            // start -> 暂停状态
            // queued -> 排队中状态
            ended.filter {
                it.state == TaskState.Queued || it.state == TaskState.Prepared
            }.forEach {
                it.setRunning(true)
            }
        }

        doSomeWork()
    }

    /**
     * Keys with no stored rows are skipped by mapNotNull.
     */
    fun stop(id: List<String>) {
        order.remove(id)

        val tasks = id.mapNotNull { get(it) }

        stopInternal(tasks)
    }

    /**
     * Only clears the running flag. consumeQueued and consumePrepared skip tasks that are not
     * running. consumeExecuting moves an executing task whose entities are not all running back to
     * enqueuedQueue.
     */
    fun pause(id: List<String>) {
        // when pause -> we only do running
        order.remove(id)

        id.mapNotNull { get(it) }
            .forEach { task ->
                task.setRunning(false)
            }

        doSomeWork()
    }

    /**
     * Each key is removed from the five stage queues and any task found goes to removingQueue with
     * its file flag. Keys in no queue are ignored.
     */
    fun remove(id: List<String>, removeFile: Boolean) {
        order.remove(id)
        synchronized(queueLock) {
            arrayOf(memoryQueue, enqueuedQueue, preparedQueue, executingQueue, endedQueue)
                .map { job ->
                    id.map { job.remove(it) }
                }.flatten().filterNotNull().forEach {
                    it.setRemoveFiles(removeFile)
                    removingQueue[it.model.key] = it
                }
        }
        doSomeWork()
    }

    /**
     * Only sets the running flag; a task sitting in endedQueue is not moved back by this call.
     */
    fun resume(id: List<String>) {
        // paused by apn restriction -> no download enqueue
        ensureNotRestricted()

        order.add(id)

        id.mapNotNull { get(it) }
            .forEach { task ->
                task.setRunning(true)
            }

        doSomeWork()
    }

    internal fun doSomeWork() {
        pump.requestWork()
    }

    /**
     * Consume order item with filter and fetch items with a limit.
     */
    private fun takeAll(
        map: MutableMap<String, DownloadTask>,
        filter: ((DownloadTask) -> Boolean)? = null,
        max: Int = 0
    ): List<DownloadTask> {
        // sortedBy is stable, so tasks at equal positions keep the map's insertion order.
        val orderedItems = if (order.isEmpty()) {
            map.values.toList()
        } else {
            map.values.sortedBy { order.indexOf(it.model.key) }
        }
        // max 0 means no limit. Example: map {a, b, c} with a filter passing b and c and max 1
        // returns [b] and leaves {a, c}.
        val result = when {
            filter == null -> {
                when {
                    max == 0 -> {
                        // filter: null && max : 0
                        // no filter && take all
                        orderedItems.toList().apply {
                            map.clear()
                        }
                    }
                    else -> {
                        // filter: null && max : x
                        // no filter && take limit
                        orderedItems.take(max).apply {
                            // Removing through the values view deletes every entry whose task is
                            // in the taken list.
                            map.values.removeAll(this)
                        }
                    }
                }
            }
            else -> {
                when {
                    max == 0 -> {
                        // filter: y && max : 0
                        // filter && take all
                        orderedItems.filter(filter).toList().apply {
                            forEach { job ->
                                map.remove(job.model.key)
                            }
                        }
                    }
                    else -> {
                        // filter: y && max : x
                        // filter && take limit
                        orderedItems.asSequence().filter(filter).take(max).toList().apply {
                            map.values.removeAll(this)
                        }
                    }
                }
            }
        }
        return result
    }

    private fun consumeWork() = consumeOnce()

    /**
     * The || chain stops at the first stage that made progress and returns true; the pump loops
     * until a whole pass returns false. Each stage therefore sees the queues exactly as the
     * earlier ones left them within that pass.
     */
    private fun consumeOnce(): Boolean {
        return synchronized(queueLock) {
            logTracePerformance("Started: consumeWork")
            val nanoTime = System.nanoTime()
            return try {
                // 内存队列入库
                consumeMemory() ||
                    // 排队中的任务需要下载前准备
                    consumeQueued() ||
                    // 准备好的需要准备开始下载
                    consumePrepared() ||
                    // 正在下载的要关切是否还在正常下载
                    consumeExecuting() ||
                    // 处理已经结束的
                    consumeEnded() ||
                    // 删除文件
                    consumeRemoving() ||
                    // 任务处理完的时候需要唤醒排队的
                    consumeQueued()
            } finally {
                logTracePerformance("Ended: ${System.nanoTime() - nanoTime} ns")
            }
        }
    }

    /**
     * 内存队列处理
     */
    private fun consumeMemory(): Boolean {
        // Returns true as soon as the insert is scheduled, not when it finishes; the callbacks
        // move the batch later.
        val consume = takeAll(memoryQueue)
        if (consume.isEmpty()) {
            return false
        }
        val completable = Single
            .fromCallable(Callable {
                // All entities of the batch are inserted in one DAO call, so a failure sends the
                // whole batch to endedQueue.
                db.getDownloadDao().insert(consume.flatMap { it.entities })
            })
            .subscribeOn(scheduler)
        completable.subscribe(
            {
                synchronized(queueLock) {
                    consume.forEach {
                        enqueuedQueue[it.model.key] = it
                    }
                }
                doSomeWork()
            },
            { e ->
                L.error("Download", e, "create failed!")
                (e as? PrepareException ?: PrepareFailedException(1, "入库失败", false, e)).let { error ->
                    synchronized(queueLock) {
                        consume.forEach {
                            it.error = error
                            it.model.onTaskEnded(it)
                            db.getDownloadDao().update(it.entities)
                            endedQueue[it.model.key] = it
                        }
                    }
                    doSomeWork()
                }
            }
        )
        return true
    }

    /**
     * 准备队列处理
     */
    private fun consumePrepared(): Boolean {
        // Example: maxConcurrency 1 with one task executing gives quota 0, so nothing is taken.
        val freeQuota = max(maxConcurrency - executingQueue.size, 0)
        if (freeQuota <= 0) {
            return false
        }
        // Only running tasks are taken, up to the quota, in order; the rest stay prepared.
        val consume = takeAll(preparedQueue, {
            it.isRunning()
        }, freeQuota)
        if (consume.isEmpty()) {
            return false
        }
        // These steps run synchronously under the lock and put the task in executingQueue before
        // the async chain starts, so the quota is used at once.
        consume.forEach { task ->
            task.error = null
            task.state = TaskState.Prepared
            task.setRunning(true)
            db.getDownloadDao().update(task.entities)
            executingQueue[task.model.key] = task
            // Chain: createDownloadInfo gives a request whose path and URL are stored. The
            // directory is checked, the root is stored and the streaming download runs. Then the
            // model's onStreamingFinished runs and the bundle passes on. doOnError records the
            // failure and doFinally returns the task to endedQueue.
            val completable: Completable = task.model
                .createDownloadInfo(context)
                .doOnSuccess {
                    task.request = it
                    task.entities.forEach { entity ->
                        entity.setPath(it.path)
                        entity.setUrl(it.uri.toString())
                    }
                    db.getDownloadDao().update(task.entities)
                }
                .flatMap { request ->
                    val target = PathUtils.join(storage.getRootPath(), request.path)
                    // An IOException thrown here becomes an error of the chain inside flatMap.
                    ensureDirAccessible(target)

                    // mark target for entity
                    task.entities.forEach { entity ->
                        entity.setRoot(storage.getRootPath())
                    }

                    db.getDownloadDao().update(task.entities)
                    // 尝试开始下载
                    createStreamingWork(request, task, target)
                        .flatMap { bundle ->
                            task.model.onStreamingFinished(
                                context,
                                PathUtils.join(storage.getRootPath(), task.request!!.path),
                                request,
                                bundle
                            ).toSingleDefault(bundle)
                        }
                        .onErrorResumeNext(StreamingWorkHandler.INSTANCE)
                }
                .doOnError { ex ->
                    if (ex !is CancelException) {
                        // A CancelException is not recorded, so a cancelled task ends with no
                        // error; any other throwable that is not a DownloadException is converted
                        // through DownloadManagerErrorMapper.
                        val error = ex as? DownloadException
                            ?: DownloadManagerErrorMapper.mapException(ex, context).let { result ->
                                DownloadException(result.first, result.second, "传输失败", false, ex)
                            }
                        task.error = error
                    }
                }
                .flatMapCompletable { bundle ->
                    task.error?.let { error ->
                        task.model.onDownloadFailed(context, error, task.request)
                    } ?: run {
                        // Reached when task.error is null; otherwise onDownloadFailed gets the
                        // recorded error.
                        task.model.onDownloadSucceeded(
                            context,
                            PathUtils.join(storage.getRootPath(), task.request!!.path),
                            bundle
                        )
                    }
                }
                .doFinally {
                    // 到达尽头咯
                    task.model.onTaskEnded(task)
                    // doFinally runs on success, error or dispose, so a task always leaves
                    // executingQueue and frees its quota.
                    synchronized(queueLock) {
                        endedQueue[task.model.key] = task
                        executingQueue.remove(task.model.key)
                    }
                    doSomeWork()
                }
            // The disposable is kept on the task; errors are only logged because the outcome was
            // already recorded upstream.
            task.setDisposable(
                completable
                    .subscribeOn(scheduler)
                    .subscribe(
                        { },
                        {
                            L.error("Download", it, "download failed!")
                        }
                    )
            )
        }
        return true
    }

    /**
     * 正在执行的任务们需要矫正状态
     */
    private fun consumeExecuting(): Boolean {
        // Takes executing tasks where any entity has stopped running; the ones left behind are
        // marked executing.
        val needPaused = takeAll(executingQueue, { it.entities.any { !it.isRunning() } })
        executingQueue.forEach {
            it.value.setExecuting(true)
        }
        if (needPaused.isEmpty()) {
            return false
        }
        // Paused tasks go back to enqueuedQueue as Queued with running cleared, so consumeQueued
        // ignores them until start or resume sets the flag.
        needPaused.forEach { ended ->
            ended.state = TaskState.Queued
            ended.setRunning(false)
            ended.setExecuting(false)
            db.getDownloadDao().update(ended.entities)
            ended.setDownloading(false)
            enqueuedQueue[ended.model.key] = ended
        }
        return true
    }

    /**
     * 处理结束的
     */
    private fun consumeEnded(): Boolean {
        // Every ended task is marked Ended, stored and removed from executingQueue in case it was
        // still listed there.
        val ended = takeAll(endedQueue)
        ended.forEach { job ->
            executingQueue.remove(job.model.key)
            job.state = TaskState.Ended
            db.getDownloadDao().update(job.entities)
        }
        // endedByException -> 放回结束队列，因为可能会被重新下载
        ended.filter { it.error != null }.toList().let {
            endedQueue.putAll(it.associateBy { it.model.key })
        }
        // endedNormally -> 重新入删除队列，以便于可能的删除文件操作
        ended.filter { it.error == null }.toList().let {
            // Successful tasks go to consumeRemoving, which calls model.remove with the task's
            // shouldRemoveFiles flag. When there are none this stage returns false, even if failed
            // tasks were handled.
            if (it.isNotEmpty()) {
                removingQueue.putAll(it.associateBy { it.model.key })
            } else {
                return false
            }
        }
        return true
    }

    /**
     * 等待执行的任务处理
     */
    private fun consumeQueued(): Boolean {
        // Only running tasks are taken; paused ones wait in enqueuedQueue.
        val queued = takeAll(enqueuedQueue, {
            it.isRunning()
        })
        if (queued.isEmpty()) {
            return false
        }
        queued.forEach { task ->
            task.state = TaskState.Queued
            task.error = null
            db.getDownloadDao().update(task.entities)
            val completable: Completable = task.model
                .prepareDownload(context)
                .doFinally { doSomeWork() }
            task.setDisposable(
                completable
                    .subscribeOn(scheduler)
                    .subscribe(
                        {
                            synchronized(queueLock) {
                                preparedQueue[task.model.key] = task
                            }
                        },
                        { e ->
                            L.error("Download", e, "prepareDownload failed!")
                            (e as? PrepareException ?: PrepareException(100, -1L, "准备失败", false, e)).let { ex ->
                                task.error = ex
                                task.model.onTaskEnded(task)
                                synchronized(queueLock) {
                                    endedQueue[task.model.key] = task
                                }
                            }
                        }
                    )
            )
        }
        return true
    }

    /**
     * 处理需要删除的队列
     */
    private fun consumeRemoving(): Boolean {
        // Keys leave order right away; the database rows and cached instance are dropped only when
        // the model's removal completes.
        val removed = takeAll(removingQueue)
        if (removed.isEmpty()) return false
        order.remove(removed.map { it.model.key })
        val jobs = removed.map { task ->
            task.model
                .remove(context, task.shouldRemoveFiles())
                .doOnComplete {
                    db.getDownloadDao().delete(task.model.key)
                    synchronized(taskInstances) {
                        // Once removed from the cache and database, a later get for this key
                        // returns null.
                        taskInstances.remove(task.model.key)
                    }
                }
                .subscribe(
                    {
                        // do nothing
                    },
                    {
                        L.error("Download", it, "download remove!")
                    }
                )
        }
        return true
    }

    /**
     * The first factory that returns a model wins, so factory order matters when several accept
     * one entity.
     */
    private fun createModel(entity: DownloadEntity): DownloadModel {
        config.getModelFactories(context).forEach { factory ->
            factory.create(entity)?.let {
                return it
            }
        }
        throw RuntimeException("无法创建DownloadModel，请在IDownloadManagerConfig.getModelFactories中添加对应的IModelFactory. entity model: ${entity.getModel()}")
    }

    private fun logTracePerformance(log: String) {
        L.info("$TAG#Perf", log)
    }

    /**
     * For an existing directory, and for the parent of an existing file, it creates and deletes a
     * randomly named probe file. A path that does not exist yet passes with no check. A failed
     * delete is only logged.
     */
    @Throws(IOException::class)
    private fun ensureDirAccessible(path: String) {
        val file = File(path)
        fun check(dir: File) {
            val createTestFile = File(dir, UUID.randomUUID().toString())
            if (!createTestFile.createNewFile()) {
                throw IOException("failed to create test file under $dir")
            }
            if (!createTestFile.delete()) {
                L.warn(TAG, "[ensureDirAccessible] failed to delete test file: $createTestFile")
            }
        }
        if (file.isDirectory) {
            check(file)
        } else if (file.isFile) {
            if (!file.parentFile.exists() && !file.parentFile.mkdirs()) {
                throw IOException("failed to create target dir: ${file.parent}")
            }
            check(file.parentFile)
        }
    }

    /**
     * Wraps one Downloader transfer in a Single. requestId holds the live request, with -1 meaning
     * none, and is read by the Disposable set below.
     */
    private fun createStreamingWork(
        request: DownloadRequest,
        task: DownloadTask,
        reqPath: String
    ): Single<Bundle> = Single.create(
        object : SingleOnSubscribe<Bundle> {
            private var requestId: Int = -1
            override fun subscribe(emitter: SingleEmitter<Bundle>) {
                val req = RequestMsg(request.uri.toString()).also {
                    it.isStreaming = true
                }
                // Resumes a partial download: with 1024 bytes already stored the header is
                // "bytes=1024-".
                if (task.getDownloadedSize() > 0L) {
                    req.putParam("Range", "bytes=${task.getDownloadedSize()}-")
                }
                task.setStartTime(System.currentTimeMillis())
                val reqId =
                    downloadService.download(
                        req,
                        1,
                        reqPath,
                        object : DownloadCallback() {
                            override fun onProgress(bundle: Bundle, downloaded: Long, total: Long): Boolean {
                                task.setDownloadedSize(downloaded)
                                task.setTotalSize(total)
                                return false
                            }

                            override fun onSuccess(state: Int, code: Int, subCode: Int, bundle: Bundle) {
                                requestId = -1
                                task.setCostTime(System.currentTimeMillis() - task.getStartTime())
                                if (!emitter.isDisposed) {
                                    emitter.onSuccess(bundle)
                                }
                            }

                            override fun onFailure(state: Int, code: Int, subCode: Int, bundle: Bundle?) {
                                requestId = -1
                                task.setCostTime(System.currentTimeMillis() - task.getStartTime())
                                // A failure state of -5 becomes CancelException, which
                                // consumePrepared does not record as an error; any other state
                                // becomes a RequestException carrying code 200 and the state.
                                when (state) {
                                    -5 -> {
                                        if (!emitter.isDisposed) {
                                            emitter.onError(CancelException())
                                        }
                                    }
                                    else -> {
                                        if (!emitter.isDisposed) {
                                            emitter.onError(
                                                RequestException(
                                                    request,
                                                    200,
                                                    state.toLong(),
                                                    "传输失败($state:$code:$subCode)",
                                                    false,
                                                    null
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    )
                // A request id of -1 from download means the transfer was never created, reported
                // as RequestException code 201.
                if (reqId == -1) {
                    if (!emitter.isDisposed) {
                        emitter.onError(
                            RequestException(request, 201, -1L, "创建下载任务失败", false, null)
                        )
                    }
                } else {
                    requestId = reqId
                }
                // Disposing the Single, for example through the task's stored disposable, cancels
                // the live request; isDisposed is true whenever no request is live.
                emitter.setDisposable(object : Disposable {
                    override fun dispose() {
                        if (requestId != -1) {
                            downloadService.cancel(requestId)
                        }
                        requestId = -1
                    }

                    override fun isDisposed(): Boolean {
                        return requestId == -1
                    }
                })
            }
        }
    )

    /**
     * Ensures downloads are not restricted with [RestrictType.Download].
     */
    private fun ensureNotRestricted() {
        context.getManager(INetworkRestrict::class.java).ensureNoRestrict(RestrictType.Download)
    }

    private fun dumpLocked() {
        StringBuilder("DUMP =====\n")
            .append("memoryQueue : ${memoryQueue.values}\n")
            .append("enqueuedQueue : ${enqueuedQueue.values}\n")
            .append("preparedQueue : ${preparedQueue.values}\n")
            .append("executingQueue : ${executingQueue.values}\n")
            .append("endedQueue : ${endedQueue.values}\n")
            .append("===== DUMP")
            .let {
                L.info(TAG, "[dumpLocked] $it")
            }
    }

    /**
     * The handler is created after super.start so the thread's looper exists. Each message drains
     * until no stage progresses, so extra requests only cause empty passes.
     */
    inner class PumpThread : HandlerThread("DownloadQueuePump") {
        private fun drain(): Boolean {
            return consumeWork()
        }

        private var handler: Handler? = null
        override fun start() {
            super.start()
            handler = Handler(looper, object : Handler.Callback {
                override fun handleMessage(msg: Message): Boolean {
                    while (drain());
                    return true
                }
            })
        }

        fun requestWork() {
            // Before start the handler is null and the request is dropped.
            handler?.sendEmptyMessage(0)
        }

        fun flushWork() {
            requestWork()
        }
    }
}
