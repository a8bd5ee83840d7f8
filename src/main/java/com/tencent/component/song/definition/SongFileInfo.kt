package com.tencent.component.song.definition

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

/**
 * The audio files that the server holds for a song: the media id that names them and the size of
 * each quality's file (0 = not there). Stored as JSON in the song's "file" column.
 */
@Parcelize
data class SongFileInfo(
    @SerializedName("media_mid")
    var mediaMid: String = "",
    @SerializedName("size_96aac")
    var size96Aac: Long = 0,
    @SerializedName("size_128mp3")
    var size128Mp3: Long = 0,
    @SerializedName("size_320mp3")
    var size320Mp3: Long = 0,
    @SerializedName("size_flac")
    var sizeFlac: Long = 0
) : Parcelable, Serializable {

    fun sizeOf(quality: SongQuality): Long = when (quality) {
        SongQuality.NORMAL -> if (size128Mp3 > 0) size128Mp3 else size96Aac
        SongQuality.HQ -> size320Mp3
        SongQuality.SQ -> sizeFlac
        SongQuality.NULL -> 0
    }

    fun has(quality: SongQuality): Boolean = sizeOf(quality) > 0
}
