/*
 * Service that, when its task is removed, fetches the remote audio play manager. It runs
 * PlayingStateCheck on it, with ErrorLogger for failures. Subscriptions collect in one
 * CompositeDisposable that destroy clears. It is not bindable and is not restarted after being
 * killed.
 */
package com.tencent.blackkey.backend.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.component.logger.L
import io.reactivex.disposables.CompositeDisposable

class TaskRemovedMonitorService : Service() {
    private val disposables = CompositeDisposable()
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        L.info("TaskMonitorService", "[onDestroy]")
        super.onDestroy()
        // Clearing disposes any pending manager lookup so it does not outlive the service.
        disposables.clear()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        L.info("TaskMonitorService", "[onTaskRemoved]")
        // Each task removal adds a new subscription; the value is discarded by UnitConsumer.
        disposables.add(
            FrameworkRuntime.from(this@TaskRemovedMonitorService)
                .getRemoteManager<IAudioMediaPlayManager>(IAudioMediaPlayManager::class.java)
                .map(PlayingStateCheck)
                .subscribe(
                    UnitConsumer,
                    ErrorLogger
                )
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // NOT_STICKY: the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY
    }
}
