package com.tencent.blackkey.frontend.adapters.glide.target

import android.os.Handler
import android.os.Looper
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.Target

object GlideTargets {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Starts the load into target on the main thread, as Glide asks; from another thread it is
     * posted there.
     */
    @JvmStatic
    fun <T, Y : Target<T>> into(request: RequestBuilder<T>, target: Y): Y {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            request.into(target)
        } else {
            mainHandler.post { request.into(target) }
        }
        return target
    }
}
