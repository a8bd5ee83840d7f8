/*
 * Connects the main process to the audio player manager and reacts to its events: it publishes the
 * player's audio session id, asks for recording permission when an activity resumes, runs radio
 * loads one at a time and handles playback errors. onCreate must run first, because it stores the
 * RuntimeContext that the permission checks, the service start and the stored preference all read.
 * The radio queue's head task is finished by a radio status event or an IPC connection change, not
 * by its function returning. The permission flags decide whether checkPermission returns early,
 * and onDestroy clears every subscription, releases the queue and drops the resume listener.
 */
package com.tencent.blackkey.backend.playback

import android.app.Activity
import android.content.Intent
import com.tencent.blackkey.audio.session.AudioSessionIdLiveData
import com.tencent.blackkey.backend.adapters.ipc.IpcBridge
import com.tencent.blackkey.backend.adapters.ipc.annotations.MainProcess
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.frameworks.media.PlaybackControlOperations
import com.tencent.blackkey.backend.frameworks.media.PlaybackControlRequest
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.backend.frameworks.media.audio.radio.IRadioEventDispatcher
import com.tencent.blackkey.backend.frameworks.media.event.MediaPlayStateEvent
import com.tencent.blackkey.backend.frameworks.statistics.activity.lifecycle.ActivityLifecycleListener
import com.tencent.blackkey.backend.frameworks.statistics.activity.lifecycle.ActivityLifecycleRegistry
import com.tencent.blackkey.backend.frameworks.streaming.audio.error.SongUrlException
import com.tencent.blackkey.backend.playback.trial.SongTrialManager
import com.tencent.blackkey.backend.service.TaskRemovedMonitorService
import com.tencent.blackkey.backend.songinfo.SongRightRepository
import com.tencent.blackkey.base.permission.request.PermissionCallback
import com.tencent.blackkey.base.permission.request.PermissionChecker
import com.tencent.blackkey.base.permission.request.PermissionRequestProvider
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.ThrowableUtils
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.frontend.frameworks.media.IPlayErrorDispatcher
import com.tencent.blackkey.utils.AsyncRunner
import com.tencent.blackkey.utils.RxSubscribeHelper
import com.tencent.blackkey.util.SessionIdSource
import com.tencent.blackkey.utils.SongIdConverter
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongDefinitions
import com.tencent.qqmusic.module.ipcframework.toolbox.IPC
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import dordara.paradox.modules.media.event.PlayErrorEvent
import dordara.paradox.modules.media.event.PlayListContentChangedEvent
import shared.platform.storage.preference.delegate.property.typed.BooleanPrefDelegate
import java.util.LinkedList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

@MainProcess
class AudioPlayerHostMainProcess : IManager {

    /**
     * Assigned only in onCreate; any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var context: RuntimeContext

    /**
     * Holds the manager subscription from onCreate plus one more for each dispatched play error;
     * it is emptied only in onDestroy.
     */
    private val disposable = CompositeDisposable()

    /**
     * Set when an async check finds the permission not granted and never reset in this class, so
     * every later checkPermission call returns at once.
     */
    private var showPermissionDialogOnce = false

    val radioLoadingQueue = RadioLoadingQueue()

    companion object {
        const val TAG = "AudioPlayerHostMainProcess"

        const val SP_NAME = "com.tencent.blackkey.permissions"
        const val SP_KEY_RECORD_PERMISSION_HAS_DENIED = "recordPermissionHasDenied"

        // Each teardown step has its own try, so a failure in one still lets the following steps
        // run, but an exception from init reaches the caller.
        fun resetPlaySession(manager: IAudioMediaPlayManager) {
            // 先 stop 释放资源
            try {
                manager.mediaRequest(PlaybackControlRequest(2))
                manager.mediaRequest(PlaybackControlRequest(4))
            } catch (e: Throwable) {
                L.exception(TAG, "[resetPlaySession->stop]", e)
            }
            // 清除播放器状态
            try {
                manager.clearAll()
            } catch (e: Throwable) {
                L.exception(TAG, "[resetPlaySession->clearAll]", e)
            }
            // Attempted even when clearAll threw above.
            try {
                manager.mediaRequest(PlaybackControlRequest(8))
            } catch (e: Throwable) {
                L.exception(TAG, "[resetPlaySession->release]", e)
            }
            // 重新init
            manager.init(1L, false)
        }
    }

    /**
     * Non-null while a resume listener is registered; the registration method uses it as a guard
     * against registering twice.
     */
    private var activityResumeListener: ActivityLifecycleListener? = null

    /**
     * Set before the start is posted, so later play-state events skip the post and the service is
     * started at most once per instance.
     */
    private var isTaskRemovedMonitorServiceStarted = false

    /**
     * Stored preference that survives restarts, with a default of false; the context lambda delays
     * access to context.rootContext until the property is read or written, which is after
     * onCreate.
     */
    private var permissionHasDenied: Boolean? by BooleanPrefDelegate({ context.rootContext }, SP_NAME, false, SP_KEY_RECORD_PERMISSION_HAS_DENIED)

    /**
     * Kept in memory only, so each new instance starts at false and checks again.
     */
    private var permissionPermitted = false

    /**
     * Returns early once a dialog was flagged or the permission was confirmed. Otherwise it builds
     * a request whose callback updates AudioSessionIdLiveData and both flags, stops if an earlier
     * denial now forbids asking, and posts the real check.
     */
    private fun checkPermission(activity: Activity) {
        if (showPermissionDialogOnce) {
            L.error(TAG, "Permission Dialog Showed this time, skip. ")
            return
        }
        if (permissionPermitted) {
            L.error(TAG, "Recorder permission has permitted")
            return
        }
        val permissionRequest = PermissionRequestProvider.instance.create().apply {
            setRationale(2, "示例电台需要申请麦克风（录音）权限，用于计算并展示正在播放的实时频谱。\n请在【设置-应用-示例电台-权限】中管理相关权限，以完整体验示例电台。")
            setShowDialog(true)
            setCallback(object : PermissionCallback {
                override fun onGranted() {
                    L.error(TAG, "Recorder permission granted")
                    // Posting the unchanged value delivers the current session id to observers
                    // again now that recording is allowed.
                    AudioSessionIdLiveData.get().postValue(AudioSessionIdLiveData.get().value)
                    AudioSessionIdLiveData.setPermitted(true)
                    permissionHasDenied = false
                    permissionPermitted = true
                    // Once granted, resume events no longer need to run the check.
                    unregisterResumeListener()
                }

                override fun onDenied(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
                    L.error(TAG, "Recorder permission denied")
                    AudioSessionIdLiveData.setPermitted(false)
                    // Saved so that a later instance, at the denial check below, consults
                    // isRequestAllowed before trying again.
                    permissionHasDenied = true
                    permissionPermitted = false
                }
            })
        }

        // Both parts must hold: a stored denial together with a request that is no longer allowed
        // returns without registering the resume listener; with the stored value false the check
        // goes on even if asking is not allowed.
        if (permissionHasDenied == true && !PermissionChecker.isRequestAllowed(activity, permissionRequest)) {
            L.error(TAG, "Recorder permission has denied")
            return
        }

        // The listener is registered before the grant test, so on an already-granted permission it
        // is registered and then removed at once.
        AsyncRunner.post {
            registerOnResumeOneshotListenerForPermission()
            if (PermissionChecker.isGranted(activity, permissionRequest)) {
                L.error(TAG, "Recorder permission granted before")
                AudioSessionIdLiveData.setPermitted(true)
                AudioSessionIdLiveData.get().postValue(AudioSessionIdLiveData.get().value)
                permissionPermitted = true
                permissionHasDenied = false
                unregisterResumeListener()
            } else {
                // After this the resume listener stays registered, but each of its calls returns
                // at the first guard.
                showPermissionDialogOnce = true
            }
        }
    }

    /**
     * Called on each qualifying play-state event; only the first call posts the service start.
     */
    private fun ensureTaskRemovedMonitorService() {
        // start service
        if (!isTaskRemovedMonitorServiceStarted) {
            isTaskRemovedMonitorServiceStarted = true
            L.info(TAG, "[ensureTaskRemovedMonitorService] start service. ")
            AsyncRunner.post { context.rootContext.startService(Intent(context.rootContext, TaskRemovedMonitorService::class.java)) }
        }
    }

    /**
     * Runs radio load tasks one at a time and keeps at most two: the running head and one waiting
     * task. For example, posting 10 runs it; posting 11 queues it; a status event for 10 removes
     * 10 and runs 11; posting 12 while both are held clears them, and 12 runs at once.
     */
    class RadioLoadingQueue {
        companion object {
            private const val TAG = "RadioLoadingQueue"
            private const val MAX_QUEUE_SIZE = 2
        }

        private val disposables = CompositeDisposable()
        private val radioTaskQueue = LinkedList<Pair<Long, () -> Unit>>()
        /**
         * Guards every read and change of radioTaskQueue; consumeHead is called only while it is
         * held.
         */
        private val lock = ReentrantLock()

        /**
         * Both connecting and disconnecting drop the whole queue and start nothing, so after an
         * IPC change tasks begin again only with the next post.
         */
        private val ipcConnectListener = object : IPC.IPCConnectListener {
            override fun onConnected() {
                L.info(TAG, "[ipcConnectListener->onConnected]")
                markTaskFinished(null, true)
            }

            override fun onDisconnected() {
                L.info(TAG, "[ipcConnectListener->onDisconnected]")
                markTaskFinished(null, true)
            }
        }

        /**
         * The caller must hold the lock and the queue must not be empty; the head stays in the
         * queue while its function runs later on the serial runner, and an exception from it is
         * only logged.
         */
        private fun consumeHead() {
            val playTask = radioTaskQueue.peek()
            L.info(TAG, "[peekPlayRadioTask] consume id: ${playTask.first}")
            AsyncRunner.runSerial {
                L.info(TAG, "[consumePlayRadioTask] id: ${playTask.first}")
                try {
                    playTask?.second?.invoke()
                } catch (e: Throwable) {
                    L.exception(TAG, "[consumePlayRadioTask] id: ${playTask.first}", e)
                }
            }
        }

        /**
         * Any status other than Searching finishes the head if its id matches. An error in the
         * stream clears the queue and ends this subscription, so later status events are no longer
         * seen.
         */
        fun observeRadioStatus(manager: IAudioMediaPlayManager) {
            disposables.add(manager.radioEventDispatcher.statusEvents
                    .subscribe(Consumer<IRadioEventDispatcher.RadioStatusEvent> { event ->
                        L.info(TAG, "[radioStatus->subscribe] ${event.status} ${event.id}")
                        if (event.status != IRadioEventDispatcher.RadioStatus.Searching) {
                            markTaskFinished(id = event.id, clear = false)
                        }
                    }, Consumer<Throwable> {
                        markTaskFinished(id = null, clear = true)
                        L.info(TAG, "errorrrr now ")
                    })
            )
        }

        /**
         * Stops the status subscription and the IPC listener but leaves any queued tasks in place.
         */
        fun release() {
            disposables.clear()
            IpcBridge.unregister(ipcConnectListener)
        }

        /**
         * Pair with release; onCreate calls this and onDestroy calls release.
         */
        fun attach() {
            IpcBridge.register(ipcConnectListener)
        }

        fun postPlayRadioTask(id: Long, function: () -> Unit) {
            lock.withLock {
                // A full queue is dropped before the add, so the new task becomes the only entry
                // and starts at once.
                if (radioTaskQueue.size >= MAX_QUEUE_SIZE) {
                    radioTaskQueue.clear()
                }
                radioTaskQueue.add(Pair(id, function))
                L.info(TAG, "[postPlayRadioTask] id: $id, pool size: ${radioTaskQueue.size}")
                // Size 1 means nothing was running, so the new task starts; size 2 means it waits
                // behind the running head.
                if (radioTaskQueue.size == 1) {
                    consumeHead()
                } else if (radioTaskQueue.size > MAX_QUEUE_SIZE) {
                    val oldTask = radioTaskQueue.removeAt(1)
                    L.error(TAG, "[postPlayRadioTask] REMOVE task ${oldTask.first}! ")
                }
            }
        }

        /**
         * A null id removes the head whatever it is. A matching id also removes the head; any
         * other id leaves the queue unchanged, and the head goes on running. After that, clear
         * drops everything; otherwise, once the head was removed, whatever is now at the head is
         * consumed.
         */
        private fun markTaskFinished(id: Long? = null, clear: Boolean = false) {
            lock.withLock {
                if (radioTaskQueue.isEmpty()) {
                    // A status event that arrives while nothing is queued has no effect.
                    return
                }
                val taskFinished = radioTaskQueue.peek()
                // For example, with the queue [10, 11], id 11 is not finished because the head is
                // 10: nothing is removed and 11 does not start.
                val finished = id == null || taskFinished?.first == id
                if (finished) {
                    radioTaskQueue.remove().also {
                        L.info(TAG, "[markTaskFinished] id $id task ${taskFinished.first} delete ${it.first}")
                    }
                }
                L.info(TAG, "[markTaskFinished] id: ${taskFinished.first}, pool size: ${radioTaskQueue.size}")
                if (clear) {
                    radioTaskQueue.clear()
                } else if (finished && radioTaskQueue.isNotEmpty()) {
                    consumeHead()
                }
            }
        }
    }

    /**
     * Despite "oneshot", the listener runs checkPermission on every activity resume until
     * unregisterResumeListener is called; its callback uses the top activity, not the one it is
     * given.
     */
    private fun registerOnResumeOneshotListenerForPermission() {
        if (activityResumeListener != null) {
            L.error(TAG, "[registerOnResumeOneshotListener] activityResumeListener != null, skip. ")
            return
        }
        activityResumeListener = object : ActivityLifecycleListener {
            override fun onCreate(activity: Activity) {}
            override fun onStart(activity: Activity) {}
            override fun onResume(activity: Activity) {
                context.topActivityOwner.get()?.let { checkPermission(it) }
            }

            override fun onPause(activity: Activity) {}
            override fun onStop(activity: Activity) {}
            override fun onDestroy(activity: Activity) {}
        }.also { ActivityLifecycleRegistry.register(it) }
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    /**
     * The context is stored first because the resume callback and the checks below read it.
     */
    override fun onCreate(context: RuntimeContext) {
        this.context = context
        AudioSessionIdLiveData.setSource(SessionIdSource.get())
        AudioSessionIdLiveData.setDensity(DoubanFMContext.get().baseContext.resources.displayMetrics.density)
        AudioSessionIdLiveData.setResumeCallback {
            context.topActivityOwner.get()?.let { checkPermission(it) }
        }
        radioLoadingQueue.attach()
        // All the wiring inside map runs only when the subscribe() at the end subscribes; the
        // mapped value itself is discarded.
        disposable.add(FrameworkRuntime.get(BaseContext.get())
                .getRemoteManager(IAudioMediaPlayManager::class.java)
                .map { manager: IAudioMediaPlayManager ->
                    // one process: the remote manager is the local player, and its connection starts the play service
                    IpcBridge.connect()
                    radioLoadingQueue.observeRadioStatus(manager)
                    // On events with playState 2, the manager's session id is read, posted only
                    // when it changed, and the monitor service is ensured.
                    RxSubscribeHelper.subscribe(manager.eventDispatcher.playMediaState()) { event: MediaPlayStateEvent ->
                        if (event.playState == 2) {
                            val sessionId = manager.getAudioSessionId()
                            L.info(TAG, "[onCreate->currentPlayState->subscribe] set audioSessionId: $sessionId")
                            // remove duplicate
                            if (AudioSessionIdLiveData.get().value != sessionId) AudioSessionIdLiveData.get().postValue(sessionId)
                            ensureTaskRemovedMonitorService()
                        }
                    }
                    // 播放列表为空清空当前session id
                    RxSubscribeHelper.subscribe(manager.eventDispatcher.playListContentChanged()) { event: PlayListContentChangedEvent ->
                        if (event.type == 0 && event.data.isEmpty()) {
                            L.info(TAG, "[onCreate->playListContentChangedEventSubject->subscribe] reset audioSessionId. ")
                            // Int.MIN_VALUE is the value posted to reset the session id.
                            AudioSessionIdLiveData.get().postValue(Int.MIN_VALUE)
                        }
                    }
                    RxSubscribeHelper.subscribe(manager.eventDispatcher.playbackError()) { event: PlayErrorEvent ->
                        // the error dispatcher shows the error; where it lets playback go on (a lifted cellular
                        // restriction) the play goes on
                        disposable.add(context.getManager(IPlayErrorDispatcher::class.java).handleError(event.error, event.playMediaInfo)
                                .subscribe({}, { L.info(TAG, "[playErrorEvent->dispatched] ${it.message}") },
                                        { manager.mediaRequest(PlaybackControlRequest(PlaybackControlOperations.startOrResume)) }))
                        // The error is unwrapped first so that a wrapped SongUrlException is still
                        // matched.
                        val unwrapped = ThrowableUtils.unwrap(event.error)
                        if (unwrapped is SongUrlException && unwrapped.errorCode == 104003) {
                            // expire the song's right and load the song again
                            AsyncRunner.post {
                                try {
                                    // With no play media info, or no id converted from it, the
                                    // posted block ends here.
                                    val songId = event.playMediaInfo?.let { SongIdConverter.fromPlayMediaInfo(it) } ?: return@post
                                    L.error(TAG, "[playErrorEvent->expire] message: ${unwrapped.message}, songId: $songId")

                                    // The order matters: the stored right and the trial quota are
                                    // removed before the song is fetched again with forceExpired,
                                    // and the new switch value is only logged.
                                    BaseContext.get().getManager(SongRightRepository::class.java).expire(songId)
                                    BaseContext.get().getManager(SongTrialManager::class.java).removeQuota(listOf(songId))

                                    BaseContext.get().getManager(SongRightRepository::class.java)
                                            .song(songId, forceExpired = true)
                                            .subscribe(Consumer<SongInfo> { songInfo ->
                                                L.error(TAG, "[playErrorEvent->expire->song] songId: $songId, switch: ${songInfo.songSwitch}, canPlay: ${SongDefinitions.canPlay(songInfo.songSwitch)}")
                                            }, Consumer<Throwable> { error ->
                                                L.exception(TAG, "[playErrorEvent->expire->song]", error)
                                            })
                                } catch (e: Throwable) {
                                    L.exception(TAG, "[playErrorEvent->expire]", e)
                                }
                            }
                        }
                    }
                }
                .subscribe()
        )
    }

    /**
     * The field is cleared at once, so a new registration is allowed immediately, while removal
     * from the registry happens in a later pass of AsyncRunner.
     */
    fun unregisterResumeListener() {
        activityResumeListener?.let {
            AsyncRunner.runDelayed({
                ActivityLifecycleRegistry.unregister(it)
            }, 0L)
        }
        activityResumeListener = null
    }

    /**
     * Stops the manager and error subscriptions, releases the radio queue and drops the resume
     * listener; the service start flag and the stored denial stay as they are.
     */
    override fun onDestroy(context: RuntimeContext) {
        disposable.clear()
        radioLoadingQueue.release()
        unregisterResumeListener()
    }
}
