/*
 * Answers device questions from three sources: the SDK level, the manufacturer string in Build,
 * and system properties read through BuildProperties.getDefault(). The vendor checks use different
 * sources. MIUI accepts any of three properties or a Xiaomi manufacturer. Oppo and Vivo each rely
 * on one property. Meizu, Huawei and Motorola rely on the manufacturer only, and Flyme on
 * reflection. Nothing is cached, so each call rereads its inputs.
 */
package com.talderex.radio.utils

import android.os.Build
import java.lang.reflect.Method

object OSUtils {

    private const val KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code"
    private const val KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name"
    private const val KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage"


    private const val KEY_OPPO = "ro.build.version.opporom"

    private const val KEY_VIVO = "ro.vivo.os.version"

    /**
     * The include flag picks >= over >, so on API 21 aboveL(true) is true and aboveL(false) is
     * false; the other aboveX methods follow the same rule.
     */
    fun aboveL(include: Boolean): Boolean {
        return if (include) Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP else Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
    }

    fun aboveM(include: Boolean): Boolean {
        return if (include) Build.VERSION.SDK_INT >= Build.VERSION_CODES.M else Build.VERSION.SDK_INT > Build.VERSION_CODES.M
    }

    fun aboveN(include: Boolean): Boolean {
        return if (include) Build.VERSION.SDK_INT >= Build.VERSION_CODES.N else Build.VERSION.SDK_INT > Build.VERSION_CODES.N
    }

    fun aboveO(include: Boolean): Boolean {
        return if (include) Build.VERSION.SDK_INT >= Build.VERSION_CODES.O else Build.VERSION.SDK_INT > Build.VERSION_CODES.O
    }

    fun aboveP(include: Boolean): Boolean {
        return if (include) Build.VERSION.SDK_INT >= Build.VERSION_CODES.P else Build.VERSION.SDK_INT > Build.VERSION_CODES.P
    }

    fun hasKitkat(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
    }

    /**
     * Treats any MIUI device on KitKat or later as v6; the MIUI version itself is not checked.
     */
    fun isMIUIv6(): Boolean {
        return isMIUI() && hasKitkat()
    }

    /**
     * Returns true as soon as one property is non-null or the manufacturer matches ignoring case,
     * so a Xiaomi device counts as MIUI even without the properties.
     */
    fun isMIUI (): Boolean {
        val prop = BuildProperties.getDefault()
        return (prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null
                || Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true))
    }

    fun isMIUIV9(): Boolean {
        val prop = BuildProperties.getDefault()
        // TextUtils.equals tolerates a null property, and only an exact "V9" matches, so "V9.5" or
        // "V10" gives false.
        return android.text.TextUtils.equals(prop.getProperty(KEY_MIUI_VERSION_NAME, null), "V9")
    }


    fun isFlyme4(): Boolean {
        return isMeiZu() && hasKitkat()
    }

    fun isMeiZu(): Boolean {
        return Build.MANUFACTURER.equals("Meizu", ignoreCase = true)
    }

    fun isHuaWei(): Boolean {
        return Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)
    }

    fun isMotorola(): Boolean {
        return Build.MANUFACTURER.equals("motorola", ignoreCase = true)
    }

    fun isOppo(): Boolean {
        val prop = BuildProperties.getDefault()
        return prop.getProperty(KEY_OPPO, null) != null
    }

    fun isVivo(): Boolean {
        val prop = BuildProperties.getDefault()
        return prop.getProperty(KEY_VIVO, null) != null
    }

    fun isFlyme(): Boolean {
        var result = false
        try {
            // Flyme builds expose Build.hasSmartBar()
            val method: Method = Build::class.java.getMethod("hasSmartBar")
            // Reached only when getMethod finds the method; it is never invoked, only its presence
            // counts.
            result = true
        } catch (e: Exception) {
        }

        return result
    }
}
