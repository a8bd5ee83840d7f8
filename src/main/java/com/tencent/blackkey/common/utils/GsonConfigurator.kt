package com.tencent.blackkey.common.utils

import com.google.gson.GsonBuilder

/**
 * Sets up the app's Gson once: lenient, and without HTML escaping of the request JSON.
 */
object GsonConfigurator {
    @Volatile
    private var initialized = false

    @JvmStatic
    @Synchronized
    fun init() {
        if (initialized) {
            return
        }
        GsonHelper.setGson(GsonBuilder().setLenient().disableHtmlEscaping().create())
        initialized = true
    }
}
