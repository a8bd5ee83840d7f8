/*
 * Base for engines that forwards getConfiguratorStore to its runtime, so configuration lookups
 * made on the engine resolve to the runtime's store, which may be null.
 */
package com.tencent.jsengine.core

import android.view.View
import androidx.annotation.Keep
import com.tencent.jsengine.runtime.BaseEngineRuntime
import lib.jsbridge.engine.config.store.ConfigStore
import lib.jsbridge.engine.config.store.ConfiguratorStoreOwner

@Keep
abstract class BaseEngine(val engineRuntime: BaseEngineRuntime<out View>) : ConfiguratorStoreOwner {
    override fun getConfiguratorStore(): ConfigStore? {
        return engineRuntime.getConfiguratorStore()
    }
}
