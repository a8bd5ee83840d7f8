package com.tencent.blackkey.core.action.keys

/**
 * Intent actions of the app: the name prefixed with the package name (set at startup by
 * ModularLifecycle), so that other apps' broadcasts never match.
 */
object ActionKeys {
    @Volatile
    private var packageName = "com.talderex.radio"

    @JvmStatic
    fun setPackageName(name: String) {
        packageName = name
    }

    @JvmStatic
    fun build(name: String): String = "$packageName.$name"

    @JvmStatic
    fun buildAction(name: String): String = build(name)

    @JvmStatic
    fun toAction(name: String): String = build(name)

    /** ActionKeys["name"] is build("name"). */
    @JvmStatic
    operator fun get(name: String): String = build(name)
}
