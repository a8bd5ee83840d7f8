/*
 * Configures the app-wide Glide instance generated under the name PlatformGlide. Both hooks first
 * apply the GlideImageLoader config from FrameworkRuntime. Options then get a disk cache from
 * GlideCacheFactory, and component registration ends with the platform's GlideUrl stream loader.
 */
package com.tencent.blackkey.frontend.adapters.glide

import android.content.Context
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.frontend.adapters.glide.loader.stream.InputStreamLoaderFactory
import java.io.InputStream

@GlideModule(glideName = "PlatformGlide")
@Suppress("UNUSED")
class PlatformGlideModule : AppGlideModule() {

    companion object {
        /**
         * Assigned on each applyOptions call; because it is lateinit, reading it before that
         * throws UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var cacheFactory: GlideCacheFactory
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        FrameworkRuntime.get(context).getConfig(GlideImageLoader::class.java).applyOptions(context, builder)
        // Set after the configured options, so this disk cache replaces any disk cache the config
        // put on the builder.
        cacheFactory = GlideCacheFactory(context)
        builder.setDiskCache(cacheFactory)
        super.applyOptions(context, builder)
    }

    /**
     * The base registration and the configured components come first; the GlideUrl loader is
     * registered last.
     */
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        FrameworkRuntime.get(context).getConfig(GlideImageLoader::class.java).registerComponents(context, glide, registry)
        // GlideUrl models are loaded as InputStreams through the platform's own loader
        registry.replace(GlideUrl::class.java, InputStream::class.java, InputStreamLoaderFactory(context))
    }
}
