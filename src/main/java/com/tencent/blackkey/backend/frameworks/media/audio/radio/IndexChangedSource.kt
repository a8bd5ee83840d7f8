/*
 * Maps an audio play manager to its playlist position-changed event stream, for use with
 * flatMapObservable in RadioManager when it subscribes to the remote manager.
 */
package com.tencent.blackkey.backend.frameworks.media.audio.radio

import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import io.reactivex.functions.Function
import io.reactivex.Observable
import dordara.paradox.modules.media.event.PlayListIndexChangedEvent

@Suppress("UNCHECKED_CAST")
internal object IndexChangedSource : Function<IAudioMediaPlayManager, Observable<PlayListIndexChangedEvent>> {
    override fun apply(t: IAudioMediaPlayManager): Observable<PlayListIndexChangedEvent> = t.eventDispatcher.playListPositionChanged()
}
