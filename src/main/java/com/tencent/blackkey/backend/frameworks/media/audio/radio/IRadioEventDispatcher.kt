/*
 * Declares the observable streams a radio event source exposes: preloaded song ids and status
 * changes, each tagged with a radio id, plus a state map and play-count changes. The event classes
 * are Parcelable, so they can cross process boundaries.
 */
package com.tencent.blackkey.backend.frameworks.media.audio.radio

import android.os.Parcelable
import com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl.PlayerSongId
import io.reactivex.Observable
import kotlinx.android.parcel.Parcelize

interface IRadioEventDispatcher {
    enum class RadioStatus {
        Off, Searching, Buffered, NoMedia
    }

    @Parcelize
    data class RadioStatusEvent(
            val id: Long,
            val status: RadioStatus
    ) : Parcelable

    @Parcelize
    data class RadioPreloadEvent(
            val id: Long,
            val data: List<PlayerSongId>
    ) : Parcelable

    val preloadEvents: Observable<RadioPreloadEvent>

    val statusEvents: Observable<RadioStatusEvent>

    val stateMap: Observable<Map<Int, Pair<Long, Int>>>

    val playCountChanges: Observable<Int>
}
