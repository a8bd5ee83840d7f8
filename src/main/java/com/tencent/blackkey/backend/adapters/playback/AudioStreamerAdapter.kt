package com.tencent.blackkey.backend.adapters.playback

import com.tencent.blackkey.backend.frameworks.streaming.audio.AudioStreamer
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.data.storage.FileStorage
import com.tencent.blackkey.data.storage.StorageLocation

/**
 * The app's AudioStreamer: the song cache, temporary files and first pieces live in the app's own
 * folders (cleared with the caches); downloads go to external storage where it can be written.
 */
class AudioStreamerAdapter : AudioStreamer {
    override fun getCacheStorage(context: RuntimeContext): FileStorage =
            context.storage.obtain(StorageLocation.INNER, "song_cache")

    override fun getDownloadStorage(context: RuntimeContext): FileStorage =
            context.storage.obtain(StorageLocation.EXTERNAL_OR_INNER, "song_download")

    override fun getTempStorage(context: RuntimeContext): FileStorage =
            context.storage.obtain(StorageLocation.INNER, "song_temp")

    override fun createStorage(context: RuntimeContext): FileStorage =
            context.storage.obtain(StorageLocation.INNER, "first_piece")

    override fun getDefaultCacheSongNum(context: RuntimeContext): Int = DEFAULT_CACHE_SONG_NUM

    companion object {
        private const val DEFAULT_CACHE_SONG_NUM = 50
    }
}
