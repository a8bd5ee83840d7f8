package com.tencent.blackkey.backend.frameworks.songinfo.event

import io.reactivex.Observable

/**
 * Where changes of songs are announced.
 */
interface SongEventSource {
    fun observe(): Observable<SongsChangedEvent>
}
