package com.tencent.blackkey.frontend.usecase.splash.persistence

import android.content.Context

/**
 * The update time of the splash list last stored, as the server gave it (0 before any).
 */
class SplashPreferences(context: Context) {
    private val sp = context.getSharedPreferences("splash_v2", Context.MODE_PRIVATE)

    fun lastUpdateTime(): Long = sp.getLong(KEY_UPDATE_TIME, 0L)

    fun saveUpdateTime(updateTime: Long) {
        sp.edit().putLong(KEY_UPDATE_TIME, updateTime).apply()
    }

    companion object {
        private const val KEY_UPDATE_TIME = "updateTime"
    }
}
