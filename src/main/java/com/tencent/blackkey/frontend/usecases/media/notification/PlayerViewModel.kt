package com.tencent.blackkey.frontend.usecases.media.notification

import androidx.lifecycle.LiveData
import com.tencent.component.song.SongId

/**
 * What the play notification shows: the current song, the player state, progress, playing and
 * favorite flags.
 */
interface PlayerViewModel {
    val songState: LiveData<PlaySongState?>
    val playerState: LiveData<PlaybackState>
    val progress: LiveData<Long?>
    val playing: LiveData<Boolean>
    val favorite: LiveData<Boolean>

    /**
     * The id of the song shown now; null while there is none.
     */
    val currentSongId: SongId?
        get() = songState.value?.info?.songId

    val isPlaying: Boolean
}
