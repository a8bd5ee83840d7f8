/*
 * Declares a manager contract that accepts lists of play media info, applies per-URI local file
 * info updates where values may be null, and looks up local file info by URI.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio

import android.net.Uri
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.Import
import dordara.paradox.data.entity.PlayMediaInfo
import dordara.paradox.data.store.model.LocalFileInfo

@Import(defaultImpl = InMemoryPlayMediaLocalPathRepo::class)
interface IPlayMediaLocalPathRepo : IManager {
    fun saveWithoutUpdate(list: List<PlayMediaInfo>)
    fun save(list: List<PlayMediaInfo>)
    fun update(data: Map<Uri, LocalFileInfo?>)
    fun get(uri: Uri): LocalFileInfo?
}
