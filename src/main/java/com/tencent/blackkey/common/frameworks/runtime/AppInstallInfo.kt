package com.tencent.blackkey.common.frameworks.runtime

import android.content.Context

/**
 * How this start relates to earlier ones: the version that ran last is kept in preferences, and
 * compared once, when this is created.
 */
class AppInstallInfo(context: Context, env: AppEnv) {

    /** No version of the app ran on this device before. */
    val isFirstInstall: Boolean

    /** An older version ran before this one. */
    val isFirstUpgrade: Boolean

    /** Built for debugging, i.e. an in-house package. */
    val isInternalPkg: Boolean = env.debug

    /** Installed by an app store. */
    val isOfficialPkg: Boolean =
            @Suppress("DEPRECATION") context.packageManager.getInstallerPackageName(context.packageName) != null

    init {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val lastVersion = prefs.getLong(KEY_LAST_VERSION, -1L)
        isFirstInstall = lastVersion == -1L
        isFirstUpgrade = lastVersion != -1L && lastVersion < env.versionNumber
        if (lastVersion != env.versionNumber) {
            prefs.edit().putLong(KEY_LAST_VERSION, env.versionNumber).apply()
        }
    }

    companion object {
        private const val PREFS = "app_install_info"
        private const val KEY_LAST_VERSION = "last_version_number"
    }
}
