package com.tencent.blackkey.frontend.usecase.setting.devops

import com.google.gson.annotations.SerializedName

/**
 * The devops server's environment list: environments by their mesh key.
 */
data class DevopsConfigResponse(
    @SerializedName("data")
    val data: HashMap<Int, EnvItem>?
)
