/*
 * Wraps the default MMKV store as a manager that reads and writes strings by key. The store is set
 * up on first use of mmkv, with info logging only in debug environments, and MMKV is shut down in
 * onDestroy.
 */
package com.tencent.blackkey.backend.adapters.mmkv

import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel

class MMKVManager : IManager {
    companion object {
        const val KEY_DISABLE_PERSONAL_SWITCH = "denyPersonalizedRecommendation"
    }

    val mmkv: MMKV by lazy {
        MMKV.initialize(DoubanFMContext.getInstance(),
                if (DoubanFMContext.getInstance().env.debug) MMKVLogLevel.LevelInfo else MMKVLogLevel.LevelNone)
        MMKV.defaultMMKV()
    }

    override fun onCreate(context: RuntimeContext) {
    }

    override fun onDestroy(context: RuntimeContext) {
        MMKV.onExit()
    }

    fun readData(key: String, defaultValue: String?): String? {
        // An empty key or a missing entry yields defaultValue without reading the store.
        return if (key.isNotEmpty() && mmkv.containsKey(key)) mmkv.getString(key, defaultValue) else defaultValue
    }

    fun writeData(key: String, value: String, overwrite: Boolean = true): Boolean {
        if (key.isEmpty()) {
            return false
        }
        // Example: with key "a" present, writeData("a", "x", false) returns false and keeps the
        // old value; with overwrite true the entry is removed and then rewritten.
        if (mmkv.containsKey(key)) {
            if (overwrite) {
                mmkv.removeValueForKey(key)
            } else {
                return false
            }
        }
        mmkv.putString(key, value)
        return true
    }
}
