/*
 * Gson model of a song in server answers. Each field takes the JSON key named in its
 * SerializedName, which often differs from the Kotlin name; for example, "interval" fills
 * duration, "switch" fills songSwitch and "icons" fills actionIcons. A key missing from the JSON
 * leaves the field at its default of zero or null. Many fields share their names with SongInfo
 * properties that SongRows stores.
 */
package com.tencent.component.song.remote.gson

import com.google.gson.annotations.SerializedName
import com.tencent.component.song.definition.Singer
import com.tencent.component.song.definition.SongFileInfo
import java.io.Serializable

/**
 * A song as the server sends it (song info CGI answers, radio play lists, favourites).
 */
class SongEntity : Serializable {
    @SerializedName("id") var id: Long = 0
    @SerializedName("type") var type: Int = 0
    @SerializedName("mid") var mid: String? = null
    @SerializedName("name") var name: String? = null
    @SerializedName("album_id") var albumId: Long = 0
    @SerializedName("album_mid") var albumMid: String? = null
    @SerializedName("album_name") var albumName: String? = null
    /**
     * "album_title" fills the display name, which is separate from "album_name".
     */
    @SerializedName("album_title") var albumDisplayName: String? = null
    /**
     * "singer" is a JSON array that Gson decodes into a list of Singer; the list stays null when
     * the key is absent.
     */
    @SerializedName("singer") var singers: List<Singer>? = null
    @SerializedName("mv_vid") var mvid: String? = null
    @SerializedName("mv_watch_id") var mvWatchId: Long = 0
    @SerializedName("mv_watch_type") var mvWatchType: Int = 0
    /**
     * "file" is a nested JSON object that Gson decodes into SongFileInfo.
     */
    @SerializedName("file") var file: SongFileInfo? = null
    @SerializedName("interval") var duration: Long = 0
    @SerializedName("volume_gain") var volumeGain: Double = 0.0
    @SerializedName("volume_peak") var volumePeak: Double = 0.0
    @SerializedName("volume_lra") var volumeLra: Double = 0.0
    @SerializedName("try_begin") var tryBegin: Int = 0
    @SerializedName("try_end") var tryEnd: Int = 0
    @SerializedName("switch") var songSwitch: Int = 0
    @SerializedName("icons") var actionIcons: Int = 0
    @SerializedName("pay_play") var payPlay: Int = 0
    @SerializedName("pay_down") var payDownload: Int = 0
    @SerializedName("alert") var alert: Int = 0
    @SerializedName("msgid") var msgId: Long = 0
    @SerializedName("pay_month") var payTrackMonth: Int = 0
    @SerializedName("price_track") var payTrackPrice: Int = 0
    @SerializedName("price_album") var payAlbumPrice: Int = 0
    @SerializedName("pay_status") var payStatus: Int = 0
    @SerializedName("genre") var genre: Int = 0
    @SerializedName("trace") var trace: String? = null
    @SerializedName("tjreport") var tjReport: String? = null
}
