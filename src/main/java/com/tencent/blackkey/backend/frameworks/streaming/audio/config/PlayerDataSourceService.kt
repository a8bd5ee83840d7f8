/*
 * Declares how the player gets a user uin string from a runtime context and, for a play URI, an
 * optional custom IDataSource, which the default implementation leaves null.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio.config

import android.net.Uri
import com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl.DefaultPlayerDataSourceService
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.Import
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.qqmusic.mediaplayer.upstream.IDataSource

@Import(defaultImpl = DefaultPlayerDataSourceService::class)
interface PlayerDataSourceService : IManager {

    fun getUin(context: RuntimeContext): String

    fun shouldUseCustomDataSource(playUri: Uri): IDataSource?
}
