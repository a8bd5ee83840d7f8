/*
 * Supplies the JSBridge plugin lists through IPluginInject: one platform plugin, UserPlugin
 * registered under the name "user", and no custom plugins. onInjected does nothing.
 */
package com.tencent.blackkey.backend.usecases.jsbridge.plugin

import android.content.Context
import com.tencent.blackkey.backend.frameworks.jsbridge.CustomPlugin
import com.tencent.blackkey.backend.frameworks.jsbridge.IPluginInject
import com.tencent.blackkey.backend.frameworks.jsbridge.PlatformPlugin
import com.tencent.tme.platform.inject.contracts.Injector

/**
 * 注入 App 直接实现的 JSBridge 插件
 */
@Injector
class PluginInjector : IPluginInject {
    override fun onInjected(context: Context) {

    }

    /**
     * The string "user" is the name UserPlugin is registered under.
     */
    override fun createPlatformPlugins(context: Context): List<PlatformPlugin> {
        return listOf(
            PlatformPlugin(UserPlugin::class.java, "user"),
        )
    }

    /**
     * Returns an empty list, so no custom plugins are added.
     */
    override fun createCustomPlugins(context: Context): List<CustomPlugin> {
        return listOf(

        )
    }
}
