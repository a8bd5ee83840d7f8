/*
 * Wraps a blocking Glide bitmap request in an RxJava Single that runs on the io scheduler once
 * subscribed.
 */
package com.tencent.blackkey.media.image.loader

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Loads images as bitmaps through Glide, off the main thread.
 */
object ImageLoader {
    @JvmStatic
    fun load(context: Context, url: String, options: RequestOptions): Single<Bitmap> = Single.fromCallable {
        // submit().get() blocks, hence the io scheduler; a failed load reaches the subscriber as
        // the Single's error.
        Glide.with(context.applicationContext)
            .asBitmap()
            .load(url)
            .apply(options)
            .submit()
            .get()
    }.subscribeOn(Schedulers.io())
}
