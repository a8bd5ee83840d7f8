/*
 * Keeps main-interface extra info under the id AudioMainExtraInfo in data version 2, and starts
 * loading its saved file as soon as it is created.
 */
package com.tencent.blackkey.backend.frameworks.media.extra

import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware
import com.tencent.tme.platform.lifecycle.contracts.MainInterfaceCreatedEvent

@LifecycleAware(event = MainInterfaceCreatedEvent::class)
class AudioMainExtraInfoManager : ExtraInfoManager<MainExtraInfo>() {

    override val dataVersion = 2
    override val id = "AudioMainExtraInfo"

    override fun onCreate(runtime: RuntimeContext) {
        super.onCreate(runtime)
        // Depends on super.onCreate having set the folder, file name and map, so the call order
        // must stay.
        loadExtraInfoAsync()
    }
}
