package com.tencent.blackkey.common.frameworks.crash

/**
 * Adds text to a crash report; an empty string adds nothing.
 */
interface CrashExtraMessageListener {
    fun getCrashExtraMessage(
            nativeCrash: Boolean,
            crashType: String,
            crashAddress: String,
            crashStack: String,
            native_SICODE: Int,
            crashTime: Long
    ): String
}

typealias ExtraMessageProvider = CrashExtraMessageListener
