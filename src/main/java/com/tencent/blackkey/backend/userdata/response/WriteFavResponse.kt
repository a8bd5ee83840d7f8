package com.tencent.blackkey.backend.userdata.response

import com.google.gson.annotations.SerializedName
import com.tencent.component.song.SongInfo

/**
 * Answer to adding or removing favourites: the ids that the server changed. code is 0 on success;
 * a failed request is turned into a response with its error code.
 */
class WriteFavResponse {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("successIdList")
    var successIdList: List<Long>? = null

    /**
     * The songs of the request that the server reports as written.
     */
    fun successSongs(requested: List<SongInfo>): List<SongInfo> {
        if (code != 0) {
            return emptyList()
        }
        val ids = successIdList?.toHashSet() ?: return emptyList()
        return requested.filter { it.id() in ids }
    }
}
