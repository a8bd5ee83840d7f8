/*
 * Ties one AudioPlayNotification to the play service's lifecycle: it is created and starts
 * observing when the service is created, and it is released when the service is destroyed. The
 * instance sits in a companion field, so it is shared by every injector instance, and a second
 * creation before a destroy is only logged.
 */
package com.tencent.blackkey.frontend.usecases.media.notification

import android.app.Service
import android.content.Context
import com.tencent.blackkey.backend.frameworks.media.audio.MediaServiceInitiator
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.inject.contracts.Injector

@Injector
class AudioNotificationInject : MediaServiceInitiator {
    companion object {
        private var notification: AudioPlayNotification? = null
    }

    override fun onInjected(context: Context) {
        // no op.
    }

    override fun afterPlayServiceCreate(runtime: RuntimeContext, service: Service) {
        if (notification == null) {
            notification = AudioPlayNotification(runtime, service)
            notification?.startObserving()
        } else {
            L.e("AudioNotificationInject", "[afterPlayServiceCreate] duplicate entry. ")
        }
    }

    /**
     * Clearing the field lets the next service creation build a fresh notification.
     */
    override fun onPlayServiceDestroy(runtime: RuntimeContext) {
        notification?.release()
        notification = null
    }
}
