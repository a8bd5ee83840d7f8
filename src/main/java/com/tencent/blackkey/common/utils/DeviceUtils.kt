/*
 * Maps Build.MANUFACTURER, compared without case, to the first enum entry that lists it, else
 * Other.
 */
package com.tencent.blackkey.common.utils

import android.os.Build

/**
 * The phone's maker, from Build.MANUFACTURER.
 */
object DeviceUtils {
    enum class Manufacturer(vararg val names: String) {
        Xiaomi("xiaomi", "redmi"),
        Huawei("huawei", "honor"),
        Oppo("oppo", "realme", "oneplus"),
        Vivo("vivo"),
        Other
    }

    @JvmStatic
    fun current(): Manufacturer {
        val maker = Build.MANUFACTURER ?: return Manufacturer.Other
        // Other lists no names, so it is reached only through this fallback.
        return Manufacturer.values().firstOrNull { m -> m.names.any { it.equals(maker, ignoreCase = true) } }
            ?: Manufacturer.Other
    }
}
