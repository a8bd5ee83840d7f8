package com.tencent.blackkey.common.utils

/** Bit flags packed in one int. */
object FlagUtils {
    /** Whether every bit of flag is set in flags. */
    @JvmStatic
    fun hasFlag(flags: Int, flag: Int): Boolean = flags and flag == flag
}
