/*
 * Parcelable snapshot of a song's display data, built from a SongInfo together with a favourite
 * flag.
 */
package com.tencent.blackkey.frontend.usecases.media.notification

import android.os.Parcel
import android.os.Parcelable
import com.tencent.blackkey.frontend.utils.ImageUrlHelper
import com.tencent.blackkey.frontend.utils.SongUtils
import com.tencent.component.song.SongId
import com.tencent.component.song.SongInfo
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PlaySongInfo(
        val songId: SongId,
        val title: String,
        val albumName: String,
        val singers: String,
        val singerId: Long,
        val picture: String,

        var isFav: Boolean,
        val tjreport: String?,
        val duration: Long?
) : Parcelable {
    companion object {
        /**
         * A null name or album name becomes an empty string. The picture is an album image URL
         * built from the album mid and id. isFav is the only var, while tjreport and duration pass
         * through as possibly null.
         */
        fun fromSongInfo(songInfo: SongInfo, isFav: Boolean) = PlaySongInfo(
            SongId(songInfo), songInfo.name() ?: "", songInfo.albumDisplayName() ?: "",
            SongUtils.singerNames(songInfo), songInfo.singerId(), ImageUrlHelper.albumPicUrl(songInfo.albumMid(), songInfo.albumId()),
                isFav, songInfo.tjReport(), songInfo.duration())
    }
}
