/*
 * Declares an injectable contract whose implementations take a RuntimeContext and return a list of
 * SongInfo objects for local songs.
 */
package com.tencent.blackkey.backend.frameworks.songinfo

import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.component.song.SongInfo
import com.tencent.tme.platform.inject.contracts.IInjectMulti
import com.tencent.tme.platform.inject.contracts.NeedInject

@NeedInject
interface LocalSongInject : IInjectMulti {
    fun loadLocalSongs(
        runtime: RuntimeContext
    ): List<SongInfo>
}
