package com.tencent.blackkey.backend.frameworks.jsbridge

/**
 * Takes the bridge urls of its own form and hands them to the engine's plugins.
 */
interface CustomPlugin {
    /**
     * @return true when the url is of this plugin's form and was dispatched
     */
    fun handleUrl(engine: JsEngine, url: String): Boolean
}
