/*
 * Discards sync results, since that subscription only needs their side effects.
 */
package com.tencent.blackkey.backend.frameworks.songinfo

import com.tencent.component.song.SongInfo
import io.reactivex.functions.Consumer

internal object NoOpConsumer : Consumer<List<SongInfo>> {
    override fun accept(t: List<SongInfo>) {
    }
}
