package com.tencent.blackkey.backend.frameworks.share

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.data.storage.FileStorage
import io.reactivex.Single
import java.io.File

/**
 * What ShareHub needs from the app: the folder of its temporary share images, how a file is handed
 * to another app, how a cover is loaded, and how a song is shared to the chat app.
 */
interface ShareConfig {
    /** The folder of the temporary share files; the storage settings clear it with the caches. */
    fun getCacheStorage(context: RuntimeContext): FileStorage

    fun storageFor(context: RuntimeContext): FileStorage = getCacheStorage(context)

    fun supportsFileProvider(): Boolean

    fun fileUri(context: Context, file: File): Uri

    fun loadBitmap(context: Context, uri: String?, width: Int): Single<Bitmap>

    /** Whether a song goes to the chat app as a music video rather than a music card. */
    fun preferMusicVideo(): Boolean
}
