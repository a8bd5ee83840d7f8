package com.tencent.blackkey.backend.frameworks.local.quality

import android.content.Context
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongQuality
import dordara.paradox.data.store.model.LocalFileInfo

/**
 * The quality of each local song file, kept by path, so that a file found again by a scan keeps
 * the quality it was downloaded in.
 */
object LocalFileQuality {
    private const val PREFS = "local_file_quality"

    private fun prefs() = BaseContext.get().rootContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Records path's quality and points song's local file at it. */
    @JvmStatic
    fun updateQuality(path: String, song: SongInfo, quality: Int) {
        if (path.isEmpty()) {
            return
        }
        prefs().edit().putInt(path, quality).apply()
        song.localFileInfo = LocalFileInfo(path, quality)
    }

    /** The recorded quality of path, or NULL's value when it has none. */
    @JvmStatic
    fun qualityOf(path: String): Int = prefs().getInt(path, SongQuality.NULL.value)
}
