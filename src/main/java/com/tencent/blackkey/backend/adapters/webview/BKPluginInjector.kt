/*
 * Registers the web-view bridge plugins. createPlatformPlugins names one platform plugin,
 * PrivacyBaseModePlugin under "privacy". createCustomPlugins passes that list to a single
 * CustomSchemePlugin, together with the scheme and host of the DoubanFMContext environment.
 */
package com.tencent.blackkey.backend.adapters.webview

import android.content.Context
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.frameworks.jsbridge.CustomPlugin
import com.tencent.blackkey.backend.frameworks.jsbridge.IPluginInject
import com.tencent.blackkey.backend.frameworks.jsbridge.PlatformPlugin
import com.tencent.tme.platform.inject.contracts.Injector

@Injector
class BKPluginInjector : IPluginInject {
    override fun createCustomPlugins(context: Context): List<CustomPlugin> {
        val list = ArrayList<CustomPlugin>()
        // Calls createPlatformPlugins itself, so anything added there also reaches the custom
        // scheme plugin.
        list.add(CustomSchemePlugin(createPlatformPlugins(context), DoubanFMContext.getInstance().env.scheme, DoubanFMContext.getInstance().env.host))
        return list
    }

    override fun createPlatformPlugins(context: Context): List<PlatformPlugin> {
        return listOf(PlatformPlugin(PrivacyBaseModePlugin::class.java, "privacy"))
    }

    override fun onInjected(context: Context) {}
}
