/*
 * Default data source service: it reads the uin from the user manager and never supplies a custom
 * data source.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl

import android.net.Uri
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.frameworks.streaming.audio.config.PlayerDataSourceService
import com.tencent.blackkey.common.frameworks.moduler.Implementation
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.qqmusic.mediaplayer.upstream.IDataSource

@Implementation
class DefaultPlayerDataSourceService : PlayerDataSourceService {
    override fun onCreate(context: RuntimeContext) = Unit

    override fun onDestroy(context: RuntimeContext) = Unit

    /**
     * Fetches UserManager from the context on every call instead of caching it, so the result is
     * whatever uin that manager reports at call time.
     */
    override fun getUin(context: RuntimeContext): String = context.getManager(UserManager::class.java).uin()

    /**
     * Returning null for every URI means callers never receive a custom IDataSource from this
     * implementation.
     */
    override fun shouldUseCustomDataSource(playUri: Uri): IDataSource? = null
}
