/*
 * Tells the framework which concrete class to build for each of two repository interfaces, and the
 * local-path interface maps to PlayMediaLocalPathRepo. Nothing else is needed once injected, so
 * onInjected is empty.
 */
package com.tencent.blackkey.backend.frameworks.media.audio

import android.content.Context
import com.tencent.blackkey.backend.frameworks.streaming.audio.IPlayMediaLocalPathRepo
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.ManagerMappingInitializer
import com.tencent.tme.platform.inject.contracts.Injector

@Injector
class PlayMediaRepoInject : ManagerMappingInitializer {
    override fun initiateMapping(mapping: MutableMap<Class<out IManager>, Class<out IManager>>) {
        mapping[IPlayMediaLocalPathRepo::class.java] = PlayMediaLocalPathRepo::class.java
        mapping[IPlayMediaAttributeRepo::class.java] = PlayMediaAttributeRepo::class.java
    }

    override fun onInjected(context: Context) {
    }
}
