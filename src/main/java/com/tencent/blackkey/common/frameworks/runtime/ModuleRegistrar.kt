package com.tencent.blackkey.common.frameworks.runtime

import com.tencent.blackkey.common.frameworks.moduler.IManager

/**
 * A module of the app: it names the managers it implements and the connectors that reach the
 * managers another process hosts.
 */
interface ModuleRegistrar {
    fun registerManagers(mapping: MutableMap<Class<out IManager>, Class<out IManager>>)

    /**
     * The connector to the process hosting the manager, or null when this module does not host it
     * elsewhere.
     */
    fun createConnector(c: Class<out IManager>, context: RuntimeContext): Connector?
}
