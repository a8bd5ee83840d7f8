package com.tencent.component.song.definition

import com.tencent.component.song.SongInfo

/**
 * Matching state of a local song, kept in its song flags: whether matching it by fingerprint
 * already failed.
 */
object SongMatchState {
    const val FLAG_FINGER_MATCH_FAILED = 1

    @JvmStatic
    fun isFingerMatchFailed(song: SongInfo): Boolean = song.songFlag and FLAG_FINGER_MATCH_FAILED != 0

    @JvmStatic
    fun setFingerMatchFailed(song: SongInfo, failed: Boolean) {
        song.songFlag = if (failed) {
            song.songFlag or FLAG_FINGER_MATCH_FAILED
        } else {
            song.songFlag and FLAG_FINGER_MATCH_FAILED.inv()
        }
    }
}
