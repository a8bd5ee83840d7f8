package lib.jsbridge.engine.config

import com.tencent.jsengine.core.BaseBridgeParser

/**
 * Supplies plugins known only at run time, by namespace.
 */
interface DynamicPluginProvider {
    fun getPluginMap(): Map<String, Class<out BaseBridgeParser>>
}
