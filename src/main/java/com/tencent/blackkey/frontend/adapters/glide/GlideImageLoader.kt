package com.tencent.blackkey.frontend.adapters.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry

/**
 * The program's image-loading configuration, looked up with RuntimeContext.getConfig: it adds its
 * options and components to Glide when PlatformGlideModule sets Glide up.
 */
interface GlideImageLoader {
    fun applyOptions(context: Context, builder: GlideBuilder)

    fun registerComponents(context: Context, glide: Glide, registry: Registry)
}
