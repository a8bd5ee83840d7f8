package com.tencent.blackkey.frontend.adapters.glide

import android.app.Activity
import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The entry point that @GlideModule(glideName = "PlatformGlide") names: request managers of the
 * Glide that PlatformGlideModule configures.
 */
object PlatformGlide {
    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)

    @JvmStatic
    fun with(activity: Activity): RequestManager = Glide.with(activity)

    @JvmStatic
    fun with(view: View): RequestManager = Glide.with(view)
}
