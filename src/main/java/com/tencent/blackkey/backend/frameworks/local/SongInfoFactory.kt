package com.tencent.blackkey.backend.frameworks.local

import com.tencent.blackkey.backend.frameworks.local.quality.LocalFileQuality
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongType
import dordara.paradox.data.entity.MediaEntity
import dordara.paradox.data.store.model.LocalFileInfo
import java.io.File

/**
 * Songs of the media files a scan found: a local song of the given id, named after its file.
 */
object SongInfoFactory {
    @JvmStatic
    fun create(media: MediaEntity, localId: Long): SongInfo {
        val path = media.filePath()
        val file = File(path)
        return SongInfo(localId, SongType.LOCAL).apply {
            name = file.nameWithoutExtension
            lastModified = file.lastModified()
            localFileInfo = LocalFileInfo(path, LocalFileQuality.qualityOf(path))
        }
    }
}
