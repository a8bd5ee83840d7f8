package com.tencent.blackkey.frontend.adapters.glide

import android.content.Context
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.bumptech.glide.j_2
import com.bumptech.glide.load.p.g_2
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.frontend.adapters.glide.loader.stream.InputStreamLoaderFactory
import java.io.InputStream

@GlideModule(glideName = "PlatformGlide")
@Suppress("UNUSED")
class PlatformGlideModule : com.bumptech.glide.q.a() {

    companion object {
        @JvmStatic
        lateinit var cacheFactory: GlideCacheFactory
    }

    /**
     * cacheFactory is assigned here, so reading it before this method runs throws
     * UninitializedPropertyAccessException.
     */
    override fun a(context: Context, builder: d_2) {
        // The configured options are applied first; the cache factory is handed to the builder
        // after them.
        FrameworkRuntime.get(context).getConfig(GlideImageLoader::class.java).applyOptions(context, builder)
        cacheFactory = GlideCacheFactory(context)
        builder.a(cacheFactory)
        super.a(context, builder)
    }

    /**
     * The base registration and the configured components come first; the g_2 loader is registered
     * last.
     */
    override fun a(context: Context, glide: c_2, registry: j_2) {
        super.a(context, glide, registry)
        FrameworkRuntime.get(context).getConfig(GlideImageLoader::class.java).registerComponents(context, glide, registry)
        // g_2 models are loaded as InputStreams through the platform's own loader
        registry.b(g_2::class.java, InputStream::class.java, InputStreamLoaderFactory(context))
    }
}
