package com.tencent.component.song

import android.util.LruCache
import com.tencent.component.song.definition.SongType

/**
 * The songs of this process held in memory, by key. A song put again under its key replaces the
 * one held, and the listeners hear of it.
 */
class SongCache private constructor(maxSize: Int) {
    private val cache = LruCache<Long, SongInfo>(maxSize)

    fun find(key: Long): SongInfo? = cache.get(key)

    fun find(id: Long, type: SongType): SongInfo? = cache.get(SongInfo.makeSongKey(id, type))

    fun put(song: SongInfo) {
        val old = cache.put(song.key(), song)
        if (old != null && old !== song) {
            SongCacheListeners.notifyChanged(song.key())
        }
    }

    fun putAll(songs: Collection<SongInfo>) {
        songs.forEach { put(it) }
    }

    fun remove(key: Long) {
        cache.remove(key)
    }

    companion object {
        private val INSTANCE = SongCache(2000)

        @JvmStatic
        fun instance(): SongCache = INSTANCE
    }
}
