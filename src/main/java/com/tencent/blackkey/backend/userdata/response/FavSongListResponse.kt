package com.tencent.blackkey.backend.userdata.response

import com.google.gson.annotations.SerializedName

/**
 * The user's favourite songs: ids and types, in parallel lists.
 */
class FavSongListResponse {
    @SerializedName("idList")
    val idList: List<Long>? = null

    @SerializedName("typeList")
    val typeList: List<Int>? = null
}
