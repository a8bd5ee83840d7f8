package com.tencent.blackkey.frontend.adapters.glide.request

import android.app.ActivityManager
import android.content.Context
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.tencent.blackkey.common.frameworks.runtime.BaseContext

/**
 * Fits an image request to the device: on a low-RAM device pictures are decoded as RGB_565 (half
 * the memory of ARGB_8888); elsewhere the request is left as it is.
 */
object GlideRequestAdapter {

    @JvmStatic
    fun <T> adapt(request: RequestBuilder<T>): RequestBuilder<T> {
        val activityManager = BaseContext.get().rootContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return if (activityManager?.isLowRamDevice == true) {
            request.apply(RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565))
        } else {
            request
        }
    }
}
