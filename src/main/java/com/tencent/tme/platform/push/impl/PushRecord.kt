/*
 * Keeps a per-push-id display history on disk to limit how often pushes are shown. The constructor
 * loads the whole map once and drops entries older than expireTime. filterCanShow then picks the
 * ids that may be shown, and put records shown ids and rewrites the entire file. Both public
 * methods are synchronized on this instance.
 */
package com.tencent.tme.platform.push.impl

import com.tencent.blackkey.common.utils.FileUtils
import com.tencent.blackkey.data.storage.FileStorage
import gnu.trove.map.hash.TLongObjectHashMap
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class PushRecord(private val expireTime: Long, storage: FileStorage) {
    data class Record(val id: Long, var shownTime: Long, var times: Int) : Serializable

    private val dbFile = storage.file("PushRecord")
    private val cache: TLongObjectHashMap<Record>

    /**
     * Returns create() when the file is absent, can't be opened, or doesn't deserialize to a
     * TLongObjectHashMap, so a broken file starts an empty history instead of failing.
     */
    private fun readFromFile(create: () -> TLongObjectHashMap<Record>): TLongObjectHashMap<Record> {
        if (!dbFile.exists()) {
            return create()
        }
        val ois = try {
            ObjectInputStream(
                dbFile.inputStream().buffered()
            )
        } catch (e: Exception) {
            return create()
        }
        return try {
            ois.use {
                @Suppress("UNCHECKED_CAST")
                it.readObject() as TLongObjectHashMap<Record>
            }
        } catch (e: Exception) {
            create()
        }
    }

    @Throws(IOException::class)
    private fun writeToFile() {
        FileUtils.ensureParentDir(dbFile)
        ObjectOutputStream(dbFile.outputStream().buffered()).use {
            it.writeObject(cache)
        }
    }

    init {
        cache = readFromFile {
            TLongObjectHashMap()
        }
        cache.retainEntries { _, value ->
            System.currentTimeMillis() - value.shownTime <= expireTime
        }
    }

    @Synchronized
    fun filterCanShow(
        id: LongArray,
        maxTime: Int,
        minShowGap: Long
    ): LongArray {
        // The most recently shown record of any id blocks every id: with minShowGap 60000 and a
        // push shown 30 seconds ago, the result is an empty array. An empty cache skips this
        // check.
        val latest = cache.valueCollection().maxByOrNull {
            it.shownTime
        }
        if (latest != null && System.currentTimeMillis() - latest.shownTime <= minShowGap) {
            // 距离上次展示未超过 minGap。拒绝所有 Id
            return longArrayOf()
        }
        val result = mutableListOf<Long>()
        for (i in id) {
            // An id is rejected only when it has an unexpired record whose count has reached
            // maxTime. With maxTime 3, an id shown 3 times within expireTime is dropped, while ids
            // with no record or an expired one pass.
            val suitableLong =
                // 有历史数据
                cache.get(i)?.let {
                    // 没有过期
                    System.currentTimeMillis() - it.shownTime <= expireTime &&
                            // 超过次数
                            it.times >= maxTime
                } != true

            if (suitableLong) {
                result += i
            }
        }

        return result.toLongArray()
    }

    @Synchronized
    @Throws(IOException::class)
    fun put(id: LongArray) {
        for (i in id) {
            val record = cache.get(i)
            if (record == null) {
                cache.put(i, Record(i, System.currentTimeMillis(), 1))
            } else {
                // An unexpired record keeps its count; an expired one restarts from 1.
                val now = System.currentTimeMillis()
                record.times = if (now - record.shownTime <= expireTime) record.times + 1 else 1
                record.shownTime = now
            }
        }
        writeToFile()
    }
}
