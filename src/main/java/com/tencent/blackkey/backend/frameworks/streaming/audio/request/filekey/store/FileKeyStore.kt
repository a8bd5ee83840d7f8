package com.tencent.blackkey.backend.frameworks.streaming.audio.request.filekey.store

import com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl.PlayerSongId
import java.util.concurrent.ConcurrentHashMap

/**
 * The decryption keys of encrypted song files on this device, by file path, with the kind of file
 * (FileKeyInfo.TYPE_*) and the song it holds.
 */
object FileKeyStore {
    class Entry(val songId: PlayerSongId?, val type: String, val info: FileKeyInfo)

    private val entries = ConcurrentHashMap<String, Entry>()

    @JvmStatic
    fun put(songId: PlayerSongId?, path: String?, type: String, key: String) {
        setFileKey(songId, path, FileKeyInfo(key), type)
    }

    /** A null key forgets the file's key. **/
    @JvmStatic
    fun setFileKey(songId: PlayerSongId?, path: String?, info: FileKeyInfo?, type: String) {
        if (path.isNullOrEmpty()) return
        if (info == null) entries.remove(path) else entries[path] = Entry(songId, type, info)
    }

    @JvmStatic
    fun get(path: String): Entry? = entries[path]
}
