package com.tencent.qqmusic.base.common.net

object IpUtil {
    /**
     * True for a dotted IPv4 address: four parts of 0-255, digits only.
     */
    @JvmStatic
    fun isIP(text: String?): Boolean {
        val parts = text?.split(".") ?: return false
        return parts.size == 4 && parts.all { part ->
            part.isNotEmpty() && part.length <= 3 && part.all { it in '0'..'9' } && part.toInt() <= 255
        }
    }
}
