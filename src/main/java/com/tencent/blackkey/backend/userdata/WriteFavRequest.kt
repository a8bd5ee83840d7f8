package com.tencent.blackkey.backend.userdata

import android.os.Bundle
import com.tencent.component.song.SongId

/**
 * A write to the user's favourite songs: the songs and whether they are added or removed. It goes
 * to the other processes as a Bundle (toBundle, fromBundle).
 */
class WriteFavRequest(
    private val favIds: List<SongId>,
    private val operation: UserFavSongManager.Operation
) {
    fun songIds(): List<SongId> = favIds

    fun operation(): UserFavSongManager.Operation = operation

    fun toBundle(): Bundle = Bundle().apply {
        putParcelableArrayList(KEY_SONG_IDS, ArrayList(favIds))
        putInt(KEY_OPERATION, operation.operation)
    }

    companion object {
        private const val KEY_SONG_IDS = "songIds"
        private const val KEY_OPERATION = "operation"

        fun fromBundle(bundle: Bundle): WriteFavRequest = WriteFavRequest(
            bundle.getParcelableArrayList<SongId>(KEY_SONG_IDS).orEmpty(),
            UserFavSongManager.Operation.fromOperation(bundle.getInt(KEY_OPERATION))
        )
    }
}
