package com.tencent.blackkey.backend.frameworks.streaming.audio

import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.data.storage.FileStorage

/**
 * What the app sets for audio streaming: the folders of the played-song cache, the downloads,
 * the temporary files and the first pieces, and how many songs the cache keeps by default.
 */
interface AudioStreamer {
    fun getCacheStorage(context: RuntimeContext): FileStorage

    fun getDownloadStorage(context: RuntimeContext): FileStorage

    fun getTempStorage(context: RuntimeContext): FileStorage

    /** the folder of the first pieces (AudioFirstPieceManager) **/
    fun createStorage(context: RuntimeContext): FileStorage

    fun getDefaultCacheSongNum(context: RuntimeContext): Int
}
