package com.tencent.blackkey.app.module

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.tencent.blackkey.backend.frameworks.share.ShareConfig
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.data.storage.FileStorage
import com.tencent.blackkey.data.storage.StorageLocation
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * The app's ShareConfig: share images live in the inner "share" folder, files go out through the
 * app's FileProvider (authority "<package>.fileprovider"), covers load with Glide, and songs go to
 * the chat app as music cards.
 */
class ShareAdapter : ShareConfig {
    override fun getCacheStorage(context: RuntimeContext): FileStorage =
            context.storage.obtain(StorageLocation.INNER, "share")

    override fun supportsFileProvider(): Boolean {
        val context = BaseContext.instance().rootContext
        return context.packageManager.resolveContentProvider(authorityOf(context), 0) != null
    }

    override fun fileUri(context: Context, file: File): Uri =
            FileProvider.getUriForFile(context, authorityOf(context), file)

    /**
     * A width of 0 or less loads the image at its own size.
     */
    override fun loadBitmap(context: Context, uri: String?, width: Int): Single<Bitmap> = Single.fromCallable {
        val size = if (width > 0) width else Target.SIZE_ORIGINAL
        Glide.with(context.applicationContext).asBitmap().load(uri).submit(size, size).get()
    }.subscribeOn(Schedulers.io())

    override fun preferMusicVideo(): Boolean = false

    private fun authorityOf(context: Context) = "${context.packageName}.fileprovider"
}
