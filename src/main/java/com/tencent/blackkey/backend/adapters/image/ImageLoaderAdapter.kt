package com.tencent.blackkey.backend.adapters.image

import android.content.Context
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.frontend.adapters.glide.GlideImageLoader

/**
 * The app's GlideImageLoader: Glide logs in detail in debug builds only. The app adds no loaders of
 * its own; PlatformGlideModule registers the GlideUrl one.
 */
class ImageLoaderAdapter : GlideImageLoader {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setLogLevel(if (FrameworkRuntime.get(context).env.debug) Log.DEBUG else Log.ERROR)
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
    }
}
