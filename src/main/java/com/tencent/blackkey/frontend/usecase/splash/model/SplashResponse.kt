package com.tencent.blackkey.frontend.usecase.splash.model

import com.google.gson.annotations.SerializedName
import com.tencent.blackkey.frontend.usecase.splash.persistence.Splash

/**
 * The answer of GetFlashScreen: the time the server's splash list last changed, and that list.
 */
data class SplashResponse(
    @SerializedName("updateTime")
    val updateTime: Long = 0L,
    @SerializedName("splashList")
    val splashList: List<Splash> = emptyList()
)
