package com.tencent.blackkey.backend.playback.trial.data

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Answer of the trial server: trial plays by song ("type_id" to count).
 */
class SongTrialCommonResp {
    @SerializedName("data")
    var data: JsonObject? = null
}
