package com.tencent.blackkey.backend.frameworks.media

import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent

/**
 * The play service's lifecycle: published in the process that hosts playback once its service is
 * set up. Hologram lists this class among the app's events.
 */
class MediaLifecycleEvent internal constructor(private val name: String) : LifecycleEvent {

    override fun toString(): String = "MediaLifecycleEvent.$name"

    companion object {
        /** The IPC play service (MusicIPCService) has been created. */
        @JvmField
        val CREATE = MediaLifecycleEvent("CREATE")
    }
}

object MediaLifecycleEvents {
    /** The audio play service (AudioPlayService) has been created. */
    @JvmField
    val PLAY_SERVICE_CREATED = MediaLifecycleEvent("PLAY_SERVICE_CREATED")
}
