package com.tencent.tme.platform.permission.config

import android.app.Activity
import android.content.Context
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime

/**
 * Hands out the app's PermissionConfig, the one bound in the runtime's config mapping, or the
 * default when none is.
 */
class PermissionConfigProvider private constructor(val config: PermissionConfig) {

    /**
     * Applies the config to a guide screen; call before its content is set.
     */
    fun attach(activity: Activity) {
        config.guideTheme.takeIf { it != 0 }?.let { activity.setTheme(it) }
    }

    companion object {
        private object DefaultPermissionConfig : PermissionConfig {
            override val guideTheme: Int = 0
        }

        @JvmStatic
        fun load(context: Context): PermissionConfig =
                FrameworkRuntime.from(context).getConfig(PermissionConfig::class.java) { DefaultPermissionConfig }

        @JvmStatic
        fun getInstance(context: Context): PermissionConfigProvider = PermissionConfigProvider(load(context))
    }
}
