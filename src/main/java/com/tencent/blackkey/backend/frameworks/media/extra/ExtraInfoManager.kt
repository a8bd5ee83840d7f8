/*
 * Holds per-track extra info in a map keyed by track id, guarded by the instance lock, and mirrors
 * it to one Parcel-encoded file. onCreate must run first: it sets the folder (a dataVersion
 * subfolder of the configured storage dir) and the file name, and creates an empty map.
 * loadExtraInfoAsync reads the file on the io scheduler and copies its entries in. putExtraInfo
 * merges or replaces entries one by one. saveExtraInfo snapshots the map under the lock and writes
 * it on the io scheduler as an int count followed by key and value pairs.
 */
package com.tencent.blackkey.backend.frameworks.media.extra

import android.os.Parcel
import android.text.TextUtils
import android.util.LongSparseArray

import com.tencent.blackkey.backend.frameworks.media.BackendMediaService
import com.tencent.blackkey.backend.frameworks.statistics.path.ExtraInfo
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.ParcelStreams
import com.tencent.blackkey.component.logger.L

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.apache.commons.io.FilenameUtils

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Callable

abstract class ExtraInfoManager<T : ExtraInfo> : IManager {
    private val TAG: String
        get() = "ExtraInfoManager#" + id
    protected abstract val id: String
    /**
     * Keys are track ids; every access goes through methods or blocks synchronized on this
     * instance, including the io-thread ones.
     */
    private lateinit var extraInfoMap: LongSparseArray<T>
    private lateinit var fileDir: String
    private lateinit var fileName: String

    protected abstract val dataVersion: Int

    override fun onDestroy(runtime: RuntimeContext) {
    }

    override fun onCreate(runtime: RuntimeContext) {
        runtime.getConfig(BackendMediaService::class.java).let { config ->
            fileDir = File(config.storage.dir, dataVersion.toString()).path
            fileName = config.fileName(runtime, id)
        }
        extraInfoMap = LongSparseArray()
    }

    @Synchronized
    fun clearExtraInfo() {
        extraInfoMap.clear()
    }

    @Synchronized
    fun getExtraInfo(trackId: Long): T? {
        return extraInfoMap.get(trackId)
    }

    /**
     * Set on the first load call and never cleared, so the file is loaded at most once per
     * instance, even when that load failed.
     */
    private var loadSubscription: Disposable? = null

    @Synchronized
    fun loadExtraInfoAsync() {
        if (loadSubscription != null) {
            return
        }

        // concat can yield null or an empty string for unusable parts; the check below stops the
        // load in both cases.
        val path = FilenameUtils.concat(fileDir, fileName)

        if (TextUtils.isEmpty(path)) {
            L.warn(TAG, "[loadExtraInfoAsync] failed to load from file: path is empty!")
            return
        }

        L.info(TAG, "[loadExtraInfoAsync] started")

        loadSubscription = Single.just(File(path))
                .filter(ExistingFileFilter)
                .map(Function<File, LongSparseArray<Any?>> {
                    // A stored count of -1 makes the reader return null and the !! throw, which
                    // reaches the failure consumer.
                    ParcelStreams.read(it.inputStream().buffered()) { p ->
                        readLongSparseArray(p, javaClass.classLoader)!!
                    }.also {
                        // Runs on the io thread, so it takes the same lock as the public methods;
                        // entries from the file overwrite in-memory entries with the same key.
                        synchronized(this@ExtraInfoManager) {
                            for (i in 0 until it.size()) {
                                extraInfoMap.put(it.keyAt(i), it.valueAt(i) as T)
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<LongSparseArray<Any?>> {
                    L.info(TAG, "[loadExtraInfoAsync] succeed. version: %d. size: %d. total: %d", dataVersion, it.size(), extraInfoMap.size())
                }, Consumer<Throwable> { err ->
                    L.error(TAG, err, "[loadExtraInfoAsync] failed to load from file!")
                })
    }

    @Synchronized
    fun putExtraInfo(extraInfoMap: LongSparseArray<T>) {
        val count = extraInfoMap.size()
        for (i in 0 until count) {
            val key: Long = extraInfoMap.keyAt(i)
            val oldValue: T? = this.extraInfoMap[key]
            val newValue = extraInfoMap.get(key)
            if (oldValue == null) {
                this.extraInfoMap.put(key, newValue)
            } else {
                // 1: merge into the existing entry, 2: replace the existing entry
                when (newValue.conflictStrategy) {
                    // Merges in place, so the stored object stays the same and no put is needed.
                    1 -> oldValue.merge(newValue)
                    2 -> this.extraInfoMap.put(key, newValue)
                    else -> throw IllegalArgumentException("unknown conflict strategy: " + newValue.conflictStrategy)
                }
            }
        }
    }

    /**
     * Holds the latest save; each new save disposes of it before starting its own.
     */
    private var saveSubscription: Disposable? = null

    @Synchronized
    fun removeExtraInfo(idList: LongArray?) {
        if (idList == null || idList.isEmpty()) {
            return
        }
        for (id in idList) {
            extraInfoMap.remove(id)
        }
    }

    @Synchronized
    fun saveExtraInfo(idList: LongArray, removeFlag: Boolean) {
        saveSubscription?.dispose()
        // Logs the full call stack whenever the map is about to be cut down to idList.
        if (removeFlag) {
            var callStack = ""
            try {
                val stackElements = Thread.currentThread().stackTrace
                if (null != stackElements && stackElements.isNotEmpty()) {
                    for (stackElement in stackElements) {
                        callStack += stackElement.toString() + "\n"
                    }
                }
            } catch (e: Exception) {
                L.warn(TAG, "fail to get stacktrace")
            }
            L.info(TAG, "Warning, other extraInfo is removing. callstack is $callStack")
        }

        saveSubscription = Completable.fromCallable(Callable {
            val saveMap = LongSparseArray<T>()

            // Copies under the lock so the file write below runs without holding it.
            synchronized(this@ExtraInfoManager) {
                // Keeps only listed ids that have a value: with map {1, 2, 3} and idList [2, 4],
                // both the map and the file end up holding just 2.
                if (removeFlag) {
                    for (i in idList) {
                        val value = extraInfoMap[i]
                        value?.let {
                            saveMap.put(i, it)
                        }
                    }

                    extraInfoMap.clear()
                    for (i in 0 until saveMap.size()) {
                        extraInfoMap.put(saveMap.keyAt(i), saveMap.valueAt(i))
                    }
                } else {
                    for (i in 0 until extraInfoMap.size()) {
                        saveMap.put(extraInfoMap.keyAt(i), extraInfoMap.valueAt(i))
                    }
                }
            }

            // Creates the version folder if it is missing; the stream then replaces the whole
            // file.
            File(fileDir).mkdirs()
            val file = File(fileDir, fileName)
            val p = Parcel.obtain()
            try {
                writeLongSparseArray(p, saveMap)
                FileOutputStream(file).use {
                    ParcelStreams.write(p, it)
                }
            } finally {
                // Recycled even when encoding or writing throws.
                p.recycle()
            }
        }).subscribeOn(Schedulers.io()).subscribe(Action {
            L.info(TAG, "[saveExtraInfo] done")
        }, Consumer<Throwable> {
            L.error(TAG, it, "[saveExtraInfo] failed")
        })
    }

    /**
     * Inverse of writeLongSparseArray; append expects ascending keys, which holds because the
     * writer emits keys in the sparse array's sorted index order.
     */
    private fun readLongSparseArray(p: Parcel, loader: ClassLoader?): LongSparseArray<Any?>? {
        val size = p.readInt()
        if (size == -1) {
            return null
        }
        val array = LongSparseArray<Any?>(size)
        var i = size
        while (i > 0) {
            array.append(p.readLong(), p.readValue(loader))
            i--
        }
        return array
    }

    /**
     * Writes -1 for null, else the count and then each key with its value, so {5: a, 9: b} becomes
     * 2, 5, a, 9, b; writeValue accepts only types a Parcel can write.
     */
    private fun writeLongSparseArray(p: Parcel, array: LongSparseArray<*>?) {
        if (array == null) {
            p.writeInt(-1)
            return
        }
        val size: Int = array.size()
        p.writeInt(size)
        for (i in 0 until size) {
            p.writeLong(array.keyAt(i))
            p.writeValue(array.valueAt(i))
        }
    }
}
