package com.tencent.blackkey.backend.frameworks.media.listener

import dordara.paradox.data.entity.PlayMediaInfo
import dordara.paradox.modules.media.list.MediaList

/**
 * Told when the current track of a play list has played to its end; returns whether the player
 * goes on to play the next one.
 */
interface OnTrackEndedListener {
    fun onTrackEnded(list: MediaList, currentTrack: PlayMediaInfo, currentIndex: Int): Boolean
}
