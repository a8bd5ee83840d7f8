// Stand-in for MMKV (com.tencent:mmkv, a key-value store over a native library that does not load under
// Robolectric): the default store kept in the app's SharedPreferences file "mmkv.default".
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import java.io.File

class MMKV private constructor(private val sp: SharedPreferences) {

    fun containsKey(key: String): Boolean = sp.contains(key)

    fun getString(key: String, defaultValue: String?): String? = sp.getString(key, defaultValue)

    fun putString(key: String, value: String?): MMKV {
        sp.edit().putString(key, value).commit()
        return this
    }

    fun removeValueForKey(key: String) {
        sp.edit().remove(key).commit()
    }

    companion object {
        private var context: Context? = null
        private var default: MMKV? = null

        /** Returns the root directory of the stores. */
        @JvmStatic
        @Synchronized
        fun initialize(context: Context, logLevel: MMKVLogLevel): String {
            this.context = context.applicationContext
            return File(context.filesDir, "mmkv").path
        }

        @JvmStatic
        @Synchronized
        fun defaultMMKV(): MMKV {
            val context = checkNotNull(context) { "MMKV.initialize first" }
            return default ?: MMKV(context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE)).also { default = it }
        }

        @JvmStatic
        @Synchronized
        fun onExit() {
            default = null
        }
    }
}
