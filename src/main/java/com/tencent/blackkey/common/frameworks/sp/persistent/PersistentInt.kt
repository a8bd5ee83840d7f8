package com.tencent.blackkey.common.frameworks.sp.persistent

import android.content.SharedPreferences

/**
 * An int kept under one key of the given preferences; reads give defaultValue until a set.
 */
class PersistentInt(private val key: String, private val sp: SharedPreferences, private val defaultValue: Int) {

    fun get(): Int = sp.getInt(key, defaultValue)

    fun set(value: Int) {
        sp.edit().putInt(key, value).apply()
    }
}
