/*
 * Declares a manager contract that decides, from an integer flags value, whether a given
 * SongQuality can be downloaded.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio.config

import com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl.DefaultPlayerSongInfoService
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.Import
import com.tencent.component.song.definition.SongQuality

@Import(defaultImpl = DefaultPlayerSongInfoService::class)
interface PlayerSongInfoService : IManager {
    fun canDownloadSongQuality(flags: Int, quality: SongQuality): Boolean
}
