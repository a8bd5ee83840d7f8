/*
 * Tells the runtime which manager class to create for each of four manager interfaces. Each
 * interface is paired with its MOO implementation. Both sides of the map are bounded by IManager,
 * so only manager types fit, but the compiler still does not check that a value implements its own
 * key. onInjected is empty.
 */
package com.tencent.blackkey.backend.adapters.modular

import android.content.Context
import com.tencent.blackkey.apn.restrict.INetworkRestrict
import com.tencent.blackkey.backend.adapters.config.MOOConfigManager
import com.tencent.blackkey.backend.adapters.playback.MOOPlayErrorDispatcher
import com.tencent.blackkey.backend.adapters.songinfo.MOOSongUrlManager
import com.tencent.blackkey.backend.api.executors.network.MOONetworkRestrict
import com.tencent.blackkey.backend.frameworks.streaming.common.ISongUrlManager
import com.tencent.blackkey.common.frameworks.config.IConfigManager
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.ManagerMappingInitializer
import com.tencent.blackkey.frontend.frameworks.media.IPlayErrorDispatcher

class ModularManagerMapping : ManagerMappingInitializer {
    override fun onInjected(context: Context) {

    }

    /**
     * Fills the caller's map in place and replaces any earlier entries for these four interfaces.
     */
    override fun initiateMapping(mapping: MutableMap<Class<out IManager>, Class<out IManager>>) {
        mapping[ISongUrlManager::class.java] = MOOSongUrlManager::class.java
        mapping[INetworkRestrict::class.java] = MOONetworkRestrict::class.java
        mapping[IConfigManager::class.java] = MOOConfigManager::class.java
        mapping[IPlayErrorDispatcher::class.java] = MOOPlayErrorDispatcher::class.java
    }
}
