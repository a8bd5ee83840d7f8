/*
 * Store of per-media string attributes keyed by Uri. save fills entries from PlayMediaInfo lists,
 * update overwrites entries with given maps, and get reads an entry back.
 */
package com.tencent.blackkey.backend.frameworks.media.audio

import android.net.Uri
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.Import
import dordara.paradox.data.entity.PlayMediaInfo

@Import(defaultImpl = InMemoryPlayMediaAttributeRepo::class)
interface IPlayMediaAttributeRepo : IManager {

    fun save(list: List<PlayMediaInfo>)

    fun update(data: Map<Uri, Map<String, String>>)

    operator fun get(uri: Uri): Map<String, String>
}
