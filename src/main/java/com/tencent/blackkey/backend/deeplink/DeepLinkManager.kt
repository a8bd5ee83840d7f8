/*
 * Routes incoming deep-link URIs to plugin calls, either at once or after the app's task comes
 * forward and an activity resumes. handle parses the URI, may record it and any push data as
 * start-up info, then queues it and arms a one-shot resume listener, launching MainActivity when
 * the app is not in front. On a qualifying resume, handleScheduledStartupUrl drains the queue
 * through call, which registers a RuntimeScope and wraps dispatch in CallSubscriber. Push data
 * lasts until getAndClearPushData takes it or PushDataTimeoutTask tracks it.
 */
package com.tencent.blackkey.backend.deeplink

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.annotation.MainThread

import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.api.runtime.RuntimeScope
import com.tencent.blackkey.backend.api.runtime.RuntimeScopeManager
import com.tencent.blackkey.backend.frameworks.statistics.activity.foreground.CurrentActivity
import com.tencent.blackkey.backend.frameworks.statistics.activity.lifecycle.ActivityLifecycleListener
import com.tencent.blackkey.backend.frameworks.statistics.activity.lifecycle.ActivityLifecycleRegistry
import com.tencent.blackkey.backend.startup.step.block.StartupBlockManager
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.core.route.scheme.SupportedMethods
import com.tencent.blackkey.frontend.usecase.main.MainActivity
import com.tencent.blackkey.frontend.usecase.splash.SplashActivity
import com.tencent.blackkey.utils.AsyncRunner
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent

import io.reactivex.Single

import java.util.LinkedList
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class DeepLinkManager : IManager {

    /**
     * refreshStartUpInfo makes handle overwrite startUpUrl and the push data.
     * alwaysUseResumePlugin makes a foreground request wait in the queue for a resume instead of
     * being called on the top activity.
     */
    enum class HandleSource(
        val refreshStartUpInfo: Boolean,
        val alwaysUseResumePlugin: Boolean
    ) {
        INTENT_HANDLER(true, true),
        SPLASH_LANDING_PAGE(false, true)
    }

    var startUpUrl: DeepLinkScheme? = null
        private set

    private val scheduledStartUpUrl = LinkedList<DeepLinkScheme>()

    /**
     * When true, a drain calls only the newest queued scheme and drops the rest: for a queue of a,
     * b, c, only c is called.
     */
    var onlyHandleLastUrl = false

    /**
     * Non-null while a resume listener is registered, which keeps at most one such listener in the
     * registry.
     */
    private var activityResumeListener: ActivityLifecycleListener? = null

    var startUpPushData: Map<String, String>? = null
        private set

    var pushDataTimeJob: Job? = null

    /**
     * While true, resumes leave the queue untouched. Queued schemes wait until this is false and a
     * later resume fires, or until handleScheduledStartupUrl is called directly.
     */
    var businessBlock = true

    /**
     * Registers TopActivityHolder through AsyncRunner, and onDestroy removes it the same way.
     */
    override fun onCreate(context: RuntimeContext) {
        AsyncRunner.post(RegisterLauncherAction)
    }

    override fun onDestroy(context: RuntimeContext) {
        AsyncRunner.post(UnregisterLauncherAction)
    }

    /**
     * The queued path always emits true. The direct path emits true once the plugin returns a
     * result, or false for an unsupported method. Push data is stored only for sources with
     * refreshStartUpInfo.
     */
    @MainThread
    fun handle(
        activity: Activity,
        uri: Uri,
        source: HandleSource,
        startUpPushData: Map<String, String>? = null
    ): Single<Boolean> {
        val schemeUrl = DeepLinkScheme.parse(uri)
        L.info("DeepLinkManager#push", "[handle] schemeUrl: $schemeUrl")

        if (source.refreshStartUpInfo) {
            startUpUrl = schemeUrl

            if (startUpPushData != null) {
                L.info("DeepLinkManager#push", "[handle] pushData: $startUpPushData")
                this.startUpPushData = startUpPushData
                // The timeout runs in MainScope. If the data is not taken within 500ms, it is
                // tracked as a foreground event.
                pushDataTimeJob = MainScope().launch { PushDataTimeoutTask(this@DeepLinkManager).run() }
            }
        }

        // False means there is no live top activity or the task move failed, which sends the
        // request down the launch branch.
        val isFront = tryToMoveTaskToFront(activity)
        var currentTopActivity = TopActivityHolder.get()

        L.info("DeepLinkManager#push", "[handle] url: $uri, isFront: $isFront")

        if (isFront && currentTopActivity != null) {
            return if (source.alwaysUseResumePlugin) {
                L.info("DeepLinkManager#push", "[handle] currentTopActivity != null, alwaysUseResumePlugin == true, schedule. ")
                // 加入调度队列, 等待 onResume 时处理
                AsyncRunner.post {
                    registerOnResumeOneshotListener()
                }
                // The queue add runs synchronously, while listener registration is posted through
                // AsyncRunner.
                scheduledStartUpUrl.add(schemeUrl)
                Single.just(true)
            } else {
                L.info("DeepLinkManager#push", "[handle] currentTopActivity != null, call directly. ")
                // 否则直接调用
                call(currentTopActivity!!, schemeUrl)
            }
        } else {
            L.info("DeepLinkManager#push", "[handle] schedule. ")
            // 加入调度队列, 并尝试启动
            AsyncRunner.post {
                registerOnResumeOneshotListener()
            }
            scheduledStartUpUrl.add(schemeUrl)

            // This is a launcher-style intent for MainActivity. NEW_TASK with RESET_TASK_IF_NEEDED
            // brings up the app task, and the task's resume gives the listener a chance to drain
            // the queue.
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.setClass(DoubanFMContext.get().rootContext, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)

            activity.startActivity(intent)
            return Single.just(true)
        }
    }

    /**
     * The listener is removed only after a completed drain, so the early returns in
     * handleScheduledStartupUrl keep it for the next resume.
     */
    private fun registerOnResumeOneshotListener() {
        if (activityResumeListener != null) {
            L.warn("DeepLinkManager#push", "[registerOnResumeOneshotListener] activityResumeListener != null, skip. ")
            return
        }

        activityResumeListener = object : ActivityLifecycleListener {
            override fun onCreate(activity: Activity) {}

            override fun onResume(activity: Activity) {
                if (!businessBlock) {
                    handleScheduledStartupUrl(activity)
                }
            }

            override fun onStop(activity: Activity) {}

            override fun onPause(activity: Activity) {}

            override fun onDestroy(activity: Activity) {}

            override fun onStart(activity: Activity) {}
        }
        ActivityLifecycleRegistry.register(activityResumeListener!!)
    }

    /**
     * Drains the queue only if it is non-empty, the given activity is the current one, the
     * activity is not in BLOCK_ACTIVITIES, and MainActivity has loaded. Any failed check returns
     * with both the queue and the listener left in place.
     */
    fun handleScheduledStartupUrl(currentStartedActivity: Activity) {
        if (scheduledStartUpUrl.isEmpty()) {
            L.warn("DeepLinkManager#push", "[handleOnResume] no scheduled url. ")
            return
        }

        val currentActivity = CurrentActivity.get()

        if (currentActivity != currentStartedActivity) {
            L.warn("DeepLinkManager#push", "[handleOnResume] not currentStartedActivity. ")
            return
        }

        if (BLOCK_ACTIVITIES.contains(currentActivity!!.javaClass)) {
            L.warn("DeepLinkManager#push", "[handleOnResume] currentActivity is a BLOCK_ACTIVITY, skip. ")
            return
        }

        if (!StartupBlockManager.hasMainActivityLoaded) {
            L.warn("DeepLinkManager#push", "[handleOnResume] StartupBlockManager.hasMainActivityLoaded == false, skip. ")
            return
        }

        L.info("DeepLinkManager#push", "[handleOnResume] call. ")
        if (onlyHandleLastUrl) {
            call(currentStartedActivity, scheduledStartUpUrl.pollLast()).subscribe()
            scheduledStartUpUrl.clear()
        } else {
            var i = 0
            // 依次间隔 200ms 处理
            while (scheduledStartUpUrl.peek() != null) {
                Single.just(scheduledStartUpUrl.poll())
                    .delay((200 * i++).toLong(), TimeUnit.MILLISECONDS)
                    .flatMap { schemeUrl ->
                        call(currentStartedActivity, schemeUrl)
                    }
                    .subscribe()
            }
        }

        // Unregistering is posted rather than done inline, since this method can be running inside
        // the listener's own onResume.
        activityResumeListener?.let {
            AsyncRunner.runDelayed(RemoveResumeListenerAction(it), 0L)
        }
        activityResumeListener = null
    }

    /**
     * A null scheme or unsupported method yields false without registering the scope. Otherwise
     * the scope is registered before returning, so that CallSubscriber can unregister it on
     * result.
     */
    private fun call(activity: Activity, schemeUrl: DeepLinkScheme?): Single<Boolean> {
        val scope = RuntimeScope(activity, caller = RuntimeScopeManager.ScopeKind.DEEP_LINK)
        L.info("DeepLinkManager#push", "[call] schemeUrl: $schemeUrl")

        if (schemeUrl != null && SupportedMethods.isSupported(schemeUrl.method)) {
            BaseContext.get().getManager(RuntimeScopeManager::class.java).register(scope)
            return Single.create(CallSubscriber(schemeUrl, scope))
        } else {
            L.info("DeepLinkManager#push", "[call] method not supported: ${schemeUrl?.method}")
            return Single.just(false)
        }
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    /**
     * Treats the app as in front when a live top activity exists and CurrentActivity is non-null.
     * If only the top activity exists, its task is moved to front with home behind it.
     */
    private fun tryToMoveTaskToFront(activity: Activity): Boolean {
        val currentTopActivity = TopActivityHolder.get()
        if (currentTopActivity != null && !currentTopActivity.isFinishing) {
            val currentActivity = CurrentActivity.get()
            val isBackground = currentActivity == null
            if (!isBackground) {
                L.info("DeepLinkManager#push", "isBackground == false")
                return true
            }

            L.info("DeepLinkManager#push", "isBackground == true")

            try {
                val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                val oldTaskId = currentTopActivity.taskId
                if (activityManager != null) {
                    activityManager.moveTaskToFront(oldTaskId, ActivityManager.MOVE_TASK_WITH_HOME)
                    L.info("DeepLinkManager#push", "moveTaskToFront invoked! ")
                    return true
                } else {
                    return false
                }
            } catch (t: Throwable) {
                L.error("DeepLinkManager#push", "error message = ${t.message}")
                return false
            }
        } else {
            L.info("DeepLinkManager#push", "currentTopActivity == null || currentTopActivity.isFinishing == true")
            return false
        }
    }

    fun clearDeepLinkUrl() {
        scheduledStartUpUrl.clear()
    }

    /**
     * Taking the data also cancels a still-active timeout job, so PushDataTimeoutTask will not
     * track it.
     */
    fun getAndClearPushData(): Map<String, String>? {
        L.info("DeepLinkManager#push", "getAndClearPushData")
        val ret = startUpPushData
        startUpPushData = null
        pushDataTimeJob?.let {
            if (it.isActive) {
                pushDataTimeJob?.cancel()
            }
        }
        return ret
    }

    companion object {
        const val TAG = "DeepLinkManager#push"

        /**
         * On these activities, queued schemes are never drained, and a resume there leaves them
         * waiting.
         */
        private val BLOCK_ACTIVITIES = arrayOf<Class<out Activity>>(SplashActivity::class.java)
    }
}
