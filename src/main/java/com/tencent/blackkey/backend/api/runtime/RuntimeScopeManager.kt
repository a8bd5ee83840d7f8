/*
 * Keeps a registry of RuntimeScope objects keyed by each scope's key. A scope is attached when it
 * is registered and detached when it is unregistered or when the manager is destroyed, which
 * detaches and drops them all. of returns null for an unknown key.
 */
package com.tencent.blackkey.backend.api.runtime

import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent

import java.util.HashMap

class RuntimeScopeManager : IManager {
    companion object {
        private const val TAG = "RuntimeScopeManager"
    }

    private val map: MutableMap<String, RuntimeScope> = HashMap()

    /**
     * Set in onCreate. Reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var context: RuntimeContext

    fun of(key: String): RuntimeScope? = map[key]

    override fun onCreate(context: RuntimeContext) {
        this.context = context
    }

    override fun onDestroy(context: RuntimeContext) {
        for (element in map.values) element.detach()
        map.clear()
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    fun register(scope: RuntimeScope) {
        // The first scope registered under a key wins. A later scope with the same key is only
        // logged and is never attached.
        if (!map.containsKey(scope.key)) {
            scope.attach()
            map[scope.key] = scope
        } else {
            L.warn(TAG, "[register] repeated scope! $scope")
        }
    }

    fun unregister(scope: RuntimeScope) {
        // Detaches the given scope even if it was never registered. It also removes whatever entry
        // is stored under its key, even when that entry belongs to a different scope.
        scope.detach()
        map.remove(scope.key)
    }

    enum class ScopeKind(val simpleName: String) {
        DEEP_LINK(""),

        WEBVIEW_ACTIVITY(""),
        WEBVIEW_FRAGMENT(""),

        FLUTTER_ACTIVITY(""),
        FLUTTER_FRAGMENT("FF"),

        HEADLESS_WEBVIEW(""),

        UNKNOWN("");

        companion object
    }
}
