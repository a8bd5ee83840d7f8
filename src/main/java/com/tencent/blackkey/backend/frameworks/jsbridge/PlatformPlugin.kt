package com.tencent.blackkey.backend.frameworks.jsbridge

/**
 * A bridge plugin class and the namespace pages call it under ("privacy" in
 * "scheme://host/privacy/alert"). The class has a constructor taking the JsBridgeConfig.
 */
class PlatformPlugin(val pluginClass: Class<out BaseWebViewPlugin>, val namespace: String) {

    fun create(config: JsBridgeConfig): BaseWebViewPlugin =
        pluginClass.getConstructor(JsBridgeConfig::class.java).newInstance(config)
}
