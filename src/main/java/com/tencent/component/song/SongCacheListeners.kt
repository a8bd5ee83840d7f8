/*
 * Keeps the listeners that SongCache.put notifies when a key gets a different song object.
 */
package com.tencent.component.song

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Who hears of songs that change in [SongCache].
 */
object SongCacheListeners {

    interface SongChangeListener {
        fun onSongChanged(key: Long)
    }

    private val listeners = CopyOnWriteArrayList<SongChangeListener>()

    @JvmStatic
    fun register(listener: SongChangeListener) {
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun unregister(listener: SongChangeListener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun notifyChanged(key: Long) {
        // Runs on the caller's thread over a copy-on-write snapshot, so listeners may unregister
        // during a callback.
        listeners.forEach { it.onSongChanged(key) }
    }
}
