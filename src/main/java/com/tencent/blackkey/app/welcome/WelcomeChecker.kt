package com.tencent.blackkey.app.welcome

import android.content.Context
import com.tencent.blackkey.common.frameworks.runtime.BaseContext

/**
 * Whether the welcome pages have been shown on this install; kept in the app's preferences.
 */
class WelcomeChecker {
    private val sp = BaseContext.get().rootContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun hasShown(): Boolean = sp.getBoolean(KEY_SHOWN, false)

    fun markShown() {
        sp.edit().putBoolean(KEY_SHOWN, true).apply()
    }

    companion object {
        private const val SP_NAME = "WelcomeChecker"
        private const val KEY_SHOWN = "welcomeShown"
    }
}
