/*
 * Runs the media playback service in its own process: on creation it checks whether media is
 * enabled, wires up the IPC layer, starts the media managers and notifies injected initiators, and
 * on destruction undoes that work. The `initialized` flag links the two lifecycle methods, so
 * teardown runs only after a complete start. `MediaStateSynchronizer` is registered with
 * `IpcBridge` before the IPC path and method provider are set, and it is unregistered first on
 * destroy. Media-button start commands also promote the service to the foreground, using a
 * notification built by a configured `NotificationFactory`.
 */
package com.tencent.blackkey.backend.adapters.ipc

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import androidx.annotation.RequiresApi
import com.tencent.blackkey.backend.adapters.ipc.annotations.PlayProcess
import com.tencent.blackkey.backend.frameworks.media.MediaLifecycleEvent
import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.backend.frameworks.media.audio.MediaServiceInitiator
import com.tencent.blackkey.backend.frameworks.media.audio.controller.MediaSessionController
import com.tencent.blackkey.backend.frameworks.media.audio.dispatcher.AudioFocusEventHandler
import com.tencent.blackkey.backend.frameworks.media.audio.dispatcher.BecomingNoisyHandler
import com.tencent.blackkey.backend.frameworks.media.bluetooth.AudioRouteManager
import com.tencent.blackkey.backend.frameworks.media.extra.AudioPlayExtraInfoManager
import com.tencent.blackkey.backend.frameworks.media.extra.AudioSessionExtraInfoManager
import com.tencent.blackkey.backend.frameworks.media.extra.RadioSessionExtraInfoManager
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.media.ui.R
import com.tencent.qqmusic.module.ipcframework.toolbox.IPC
import com.tencent.qqmusic.module.ipcframework.toolbox.IPCService
import com.tencent.tme.platform.inject.contracts.ensureInjectProvider
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.util.concurrent.Callable

private const val TAG = "MusicIPCService"

@PlayProcess
class MusicIPCService : IPCService() {

    /**
     * Holds the three extra-info load subscriptions so that `onDestroy` can dispose them together.
     */
    private val disposables = CompositeDisposable()
    /**
     * Becomes true only at the very end of `onCreate`, so `onDestroy` skips teardown after an
     * early stop or a failed start. It also stops `onDestroy` from reading the lateinit
     * `mediaStateSynchronizer` before it is assigned.
     */
    private var initialized = false

    /**
     * This resource id doubles as the foreground notification id passed to `startForeground`.
     */
    private val notificationId = R.id.notification_media_play

    private lateinit var mediaStateSynchronizer: MediaStateSynchronizer

    /**
     * The implementation comes from `MusicIPCServiceConfig`. On Android versions below O,
     * `channelId` is an empty string because no channel is created.
     */
    interface NotificationFactory {
        fun createNotification(service: Service, channelId: String): Notification
    }

    private fun startForegroundNotification() {
        val context = FrameworkRuntime.from(this)
        // Notification channels exist only from Android O onward, so older versions get an empty
        // channel id.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createMediaPlayChannel()
        } else {
            ""
        }
        val notificationFactory = context.getConfig(MusicIPCServiceConfig::class.java).notificationFactory()

        val notification = notificationFactory.createNotification(this, channelId)
        startForeground(notificationId, notification)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createMediaPlayChannel(): String {
        val context = FrameworkRuntime.from(this)
        val channelId = "media_play"
        // A user-visible channel name, shown in the system notification settings.
        val channelName = "播放控制"
        val importance = NotificationManager.IMPORTANCE_LOW
        val channel = NotificationChannel(channelId, channelName, importance)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        val service = context.rootContext
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(channel)
        return channelId
    }

    override fun onCreate() {
        L.info(TAG, "[onCreate] enter")
        val frameworkRuntime = FrameworkRuntime.from(this)
        // The enabled check is read before `super.onCreate()`. Even when media is disabled, the
        // base service is still created before `stopSelf()` is called.
        val enabled = FrameworkRuntime.from(this)
            .getConfig(MediaConfig::class.java)
            .checkEnabled(frameworkRuntime)

        super.onCreate()

        if (!enabled) {
            L.info(TAG, "[onCreate] could not start. stop now.")
            // `initialized` stays false on this path, so the later `onDestroy` returns without
            // touching the IPC bridge or the managers.
            stopSelf()
            return
        }

        L.info(TAG, "[onCreate] starting...")

        mediaStateSynchronizer = MediaStateSynchronizer(FrameworkRuntime.from(this))

        IpcBridge.register(mediaStateSynchronizer)

        // For example, if the data directory is `/data`, this yields `/data/ipc/`.
        val ipcPath =
            Environment.getDataDirectory().toString() + File.separator + "ipc" + File.separator
        IPC.get()
            .setIPCPath(ipcPath)
            .setMethodProvider(IpcBridge.methodProvider())
            .setLogPrinter(IpcLogPrinter())
            .setConnectListener(IpcBridge.connectListener)

        // Without `subscribeOn`, each callable runs on the subscribing thread at the moment
        // `subscribe()` is called.
        disposables.add(Single.fromCallable(Callable {
            frameworkRuntime.getManager(AudioPlayExtraInfoManager::class.java).loadExtraInfoAsync()
        }).subscribe())

        disposables.add(Single.fromCallable(Callable {
            frameworkRuntime.getManager(RadioSessionExtraInfoManager::class.java)
                .loadExtraInfoAsync()
        }).subscribe())

        disposables.add(Single.fromCallable(Callable {
            frameworkRuntime.getManager(AudioSessionExtraInfoManager::class.java)
                .loadExtraInfoAsync()
        }).subscribe())

        frameworkRuntime.getManager(MediaSessionController::class.java).start()
        frameworkRuntime.getManager(AudioRouteManager::class.java).start()
        frameworkRuntime.getManager(AudioFocusEventHandler::class.java).start()
        // The result is discarded; only the lookup happens here. `onDestroy` later calls
        // `destroyManager` for this class instead of `stop()`.
        frameworkRuntime.getManager(BecomingNoisyHandler::class.java)

        val context: RuntimeContext = FrameworkRuntime.from(this)
        val mediaPlayConfig =
            context.getConfig(MediaConfig::class.java)
        // The config hook runs before the injected initiators. Each initiator first receives
        // `onInjected` and then `afterPlayServiceCreate`, in two separate passes.
        mediaPlayConfig.afterPlayServiceCreate(frameworkRuntime, this)

        with(this.ensureInjectProvider().getInjector(MediaServiceInitiator::class.java)) {
            forEach {
                it.onInjected(this@MusicIPCService)
            }
            forEach {
                it.afterPlayServiceCreate(frameworkRuntime, this@MusicIPCService)
            }
        }

        // The CREATE event is dispatched only after all managers have started and all initiators
        // have run.
        frameworkRuntime.lifecycleDispatcher.dispatch(MediaLifecycleEvent.CREATE)
        initialized = true
        L.info(TAG, "[onCreate] done")
    }

    override fun onDestroy() {
        super.onDestroy()

        if (!initialized) return
        // Teardown mirrors creation: the IPC bridge registration is removed, pending loads are
        // disposed, and the managers are stopped.
        IpcBridge.unregister(mediaStateSynchronizer)
        disposables.dispose()
        val context = FrameworkRuntime.from(this)
        context.getManager(MediaSessionController::class.java).stop()
        context.getManager(AudioRouteManager::class.java).stop()
        context.getManager(AudioFocusEventHandler::class.java).stop()
        context.destroyManager(BecomingNoisyHandler::class.java)

        with(this.ensureInjectProvider().getInjector(MediaServiceInitiator::class.java)) {
            forEach {
                it.onInjected(this@MusicIPCService)
            }
            forEach {
                it.onPlayServiceDestroy(context)
            }
        }

        val mediaPlayConfig =
            FrameworkRuntime.from(this)
                .getConfig(MediaConfig::class.java)
        // The config's destroy hook runs last, after the injected initiators have received
        // `onPlayServiceDestroy`.
        mediaPlayConfig.onPlayServiceDestroy(FrameworkRuntime.from(this))
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // Only media-button intents promote the service to the foreground, and any exception from
        // that step is swallowed.
        if (intent != null && Intent.ACTION_MEDIA_BUTTON == intent.action) {
            try {
                startForegroundNotification()
            } catch (ignored: Exception) {
                // going to the foreground is best effort here
            }
        }
        // Every intent, including a null one, is still forwarded to `MediaSessionController`. The
        // return value is the base class's.
        FrameworkRuntime.from(this).getManager(MediaSessionController::class.java)
            .handleIntentOnStart(intent)
        return super.onStartCommand(intent, flags, startId)
    }
}
