package com.tencent.blackkey.backend.frameworks.songinfo.event

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Announces song changes to the observers that are subscribed when they happen.
 */
class SongEventDispatcher : SongEventSource {
    private val subject = PublishSubject.create<SongsChangedEvent>().toSerialized()

    fun dispatch(event: SongsChangedEvent) {
        subject.onNext(event)
    }

    override fun observe(): Observable<SongsChangedEvent> = subject
}
