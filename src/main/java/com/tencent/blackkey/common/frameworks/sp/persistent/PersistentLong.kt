package com.tencent.blackkey.common.frameworks.sp.persistent

import android.content.SharedPreferences

/**
 * A long kept under one key of the given preferences; reads give defaultValue until a set.
 */
class PersistentLong(private val key: String, private val sp: SharedPreferences, private val defaultValue: Long) {

    fun get(): Long = sp.getLong(key, defaultValue)

    fun set(value: Long) {
        sp.edit().putLong(key, value).apply()
    }
}
