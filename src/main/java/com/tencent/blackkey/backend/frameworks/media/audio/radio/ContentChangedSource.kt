package com.tencent.blackkey.backend.frameworks.media.audio.radio

import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import io.reactivex.functions.Function
import h.b.t
import dordara.paradox.modules.media.event.PlayListContentChangedEvent

/**
 * Picks the playlist content stream from the play manager for RadioManager's subscription.
 */
internal object ContentChangedSource : Function<IAudioMediaPlayManager, t<PlayListContentChangedEvent>> {
    override fun apply(t: IAudioMediaPlayManager): t<PlayListContentChangedEvent> = t.eventDispatcher.playListContentChangedEvents()
}
