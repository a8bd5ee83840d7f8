/*
 * Lets Glide fetch GlideUrl models as InputStreams by passing build and teardown straight to one
 * HttpGlideUrlLoader.Factory.
 */
package com.tencent.blackkey.frontend.adapters.glide.loader.stream

import android.content.Context
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import java.io.InputStream

/**
 * Loads GlideUrl models as InputStreams over HTTP(S), with Glide's URL-connection loader.
 */
class InputStreamLoaderFactory(@Suppress("UNUSED_PARAMETER") context: Context) : ModelLoaderFactory<GlideUrl, InputStream> {
    /**
     * There is one delegate per instance, so build and teardown reach the same object.
     */
    private val http = HttpGlideUrlLoader.Factory()

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<GlideUrl, InputStream> =
            http.build(multiFactory)

    /**
     * Forwarded so the delegate releases its own state when Glide tears this factory down.
     */
    override fun teardown() {
        http.teardown()
    }
}
