/*
 * Sends control request 2 to the audio player whenever Android broadcasts
 * ACTION_AUDIO_BECOMING_NOISY, which the system sends when audio output is about to move to the
 * built-in speaker. The receiver is registered in onCreate and unregistered in onDestroy, so those
 * calls must come in pairs.
 */
package com.tencent.blackkey.backend.frameworks.media.audio.dispatcher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import com.tencent.blackkey.backend.frameworks.media.PlaybackControlRequest
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L

class BecomingNoisyHandler : IManager {
    private val TAG = "BecomingNoisyHandler"

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // The manager is looked up from the receiver's context at broadcast time; any
                // failure here or in the request is logged, not thrown.
                val manager = FrameworkRuntime.from(context).getManager(IAudioMediaPlayManager::class.java)

                // Fetched only for the log line; an empty result is logged as null.
                val playingMedia = manager.getSiblingMedia(0, 1).firstOrNull()
                L.info(TAG, "receive: $intent. current media: $playingMedia")

                manager.mediaRequest(PlaybackControlRequest(2))
            } catch (e: Exception) {
                L.exception(TAG, e, "failed to handle ACTION_AUDIO_BECOMING_NOISY")
            }
        }
    }

    override fun onCreate(context: RuntimeContext) {
        context.rootContext.registerReceiver(receiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
    }

    override fun onDestroy(context: RuntimeContext) {
        context.rootContext.unregisterReceiver(receiver)
    }
}
