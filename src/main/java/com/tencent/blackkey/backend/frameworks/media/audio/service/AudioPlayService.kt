/*
 * Android service whose creation starts the media session, audio route and audio focus managers
 * and obtains the becoming-noisy handler. It then runs the config hook and every injected
 * MediaServiceInitiator before dispatching PLAY_SERVICE_CREATED. If the media config refuses to
 * start, the service stops itself at once and none of that runs. Destruction notifies each
 * initiator and then the config. Binding returns a bare Binder that adds no methods.
 */
package com.tencent.blackkey.backend.frameworks.media.audio.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.backend.frameworks.media.MediaLifecycleEvents
import com.tencent.blackkey.backend.frameworks.media.audio.MediaServiceInitiator
import com.tencent.blackkey.backend.frameworks.media.audio.controller.MediaSessionController
import com.tencent.blackkey.backend.frameworks.media.audio.dispatcher.AudioFocusEventHandler
import com.tencent.blackkey.backend.frameworks.media.audio.dispatcher.BecomingNoisyHandler
import com.tencent.blackkey.backend.frameworks.media.bluetooth.AudioRouteManager
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.inject.contracts.ensureInjectProvider

class AudioPlayService : Service() {

    /**
     * Set only when onCreate gets past the start check, which is why onDestroy tests isInitialized
     * before using it.
     */
    private lateinit var initiators: List<MediaServiceInitiator>

    override fun onBind(intent: Intent?): IBinder = Binder()

    override fun onCreate() {
        super.onCreate()
        val runtime = FrameworkRuntime.from(this)
        // stopSelf only asks the system to stop the service, so the early return is what keeps the
        // managers and initiators untouched; onDestroy still follows.
        if (!runtime.getConfig(MediaConfig::class.java).canStart(runtime)) {
            L.error(TAG, "[onCreate] could not start. stop now.")
            stopSelf()
            return
        }
        L.info(TAG, "onCreate")

        FrameworkRuntime.from(this).getManager(MediaSessionController::class.java).start()
        FrameworkRuntime.from(this).getManager(AudioRouteManager::class.java).start()
        FrameworkRuntime.from(this).getManager(AudioFocusEventHandler::class.java).start()
        FrameworkRuntime.from(this).getManager(BecomingNoisyHandler::class.java) // only instantiated, not started

        // Runs only after the three managers above have been started.
        runtime.getConfig(MediaConfig::class.java).afterPlayServiceCreate(runtime, this)

        // Every initiator receives onInjected before any of them receives afterPlayServiceCreate.
        initiators = this.ensureInjectProvider().getInjector(MediaServiceInitiator::class.java).onEach {
            it.onInjected(this)
        }
        initiators.forEach {
            it.afterPlayServiceCreate(runtime, this)
        }

        // dispatch play-service created.
        runtime.lifecycleDispatcher.dispatch(MediaLifecycleEvents.PLAY_SERVICE_CREATED)
    }

    override fun onDestroy() {
        L.info(TAG, "onDestroy")
        if (::initiators.isInitialized) initiators.forEach {
            it.onPlayServiceDestroy(FrameworkRuntime.from(this))
        }
        // The config hook runs after the initiators, and it also runs when onCreate returned
        // early.
        FrameworkRuntime.from(this).getConfig(MediaConfig::class.java).onPlayServiceDestroy(FrameworkRuntime.from(this))
        super.onDestroy()
    }

    companion object {
        private const val TAG = "AudioPlayService"
    }
}
