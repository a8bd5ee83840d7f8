/*
 * Maps an audio play manager to its playlist content-changed event stream. RadioManager passes it
 * to flatMapObservable to turn the asynchronous remote manager lookup into those events.
 */
package com.tencent.blackkey.backend.frameworks.media.audio.radio

import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import io.reactivex.functions.Function
import io.reactivex.Observable
import dordara.paradox.modules.media.event.PlayListContentChangedEvent

internal object ContentChangedSource : Function<IAudioMediaPlayManager, Observable<PlayListContentChangedEvent>> {
    override fun apply(t: IAudioMediaPlayManager): Observable<PlayListContentChangedEvent> = t.eventDispatcher.playListContentChanged()
}
