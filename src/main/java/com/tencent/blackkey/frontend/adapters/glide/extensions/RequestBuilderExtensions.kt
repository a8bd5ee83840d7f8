package com.tencent.blackkey.frontend.adapters.glide.extensions

import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.ViewTarget

/**
 * Loads the request into [view], replacing any request the view held before.
 */
fun <T> RequestBuilder<T>.intoView(view: ImageView): ViewTarget<ImageView, T> = into(view)
