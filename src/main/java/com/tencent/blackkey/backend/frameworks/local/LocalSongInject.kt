/*
 * Supplies local songs to the song-info framework by asking the runtime's LocalSongManager for its
 * list. Injection needs no setup here, so onInjected does nothing.
 */
package com.tencent.blackkey.backend.frameworks.local

import android.content.Context
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.component.song.SongInfo
import com.tencent.tme.platform.inject.contracts.Injector

@Injector
class LocalSongInject : com.tencent.blackkey.backend.frameworks.songinfo.LocalSongInject {
    override fun onInjected(context: Context) {
    }

    override fun loadLocalSongs(context: RuntimeContext): List<SongInfo> {
        val localSongManager = context.getManager(LocalSongManager::class.java)
        return localSongManager.songs()
    }
}
