/*
 * Holds back work on an operator network until the user answers a dialog. A call to handle either
 * runs onAllow at once or queues the callbacks with the caller's looper. The first queued call
 * opens one dialog, and its answer flushes every queued task as allowed or denied. The switch is
 * stored in SharedPreferences and cached in memory, while a pause deadline (tempDisableTimestamp)
 * is kept only in memory. After onCreate, which must run before the switch is read, the main
 * process broadcasts setting changes and the player process reports restriction events back so the
 * main process can show a throttled toast. One ReentrantLock guards the queue and the dialog flag.
 */
package com.tencent.blackkey.backend.network

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.SystemClock
import com.tencent.blackkey.core.network.NetworkState
import com.tencent.blackkey.apn.ApnManager
import com.tencent.blackkey.apn.restrict.RestrictType
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.frameworks.statistics.activity.foreground.CurrentActivity
import com.tencent.blackkey.backend.usecases.event.EventInterProcessSync
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.frontend.widget.Toaster
import com.tencent.blackkey.frontend.widget.dialog.FlowReminderDialog
import com.tencent.blackkey.utils.AsyncRunner
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import io.reactivex.subjects.PublishSubject
import java.util.LinkedList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.android.parcel.Parcelize

class FlowReminderManager : IManager {

    /**
     * Payload the player process sends under EVENT_RESTRICTED; onEventRestricted compares
     * accessTypeOrdinal with RestrictType ordinals.
     */
    @Parcelize
    data class Event(val accessTypeOrdinal: Int, val isNetworkAvailable: Boolean) : Parcelable

    /**
     * Setting snapshot the main process sends under EVENT_CHANGED; the player process copies both
     * fields into memory.
     */
    @Parcelize
    data class Entity(val switch: Boolean, val tempDisableTimestamp: Long) : Parcelable

    /*
    运营商流量控制
    1. 总体设置开关：setting key = restrictedForAll
    2. 3天免流量提示时间戳
     */

    companion object {
        const val TAG = "Flow#FlowReminderManager"

        const val SP_NAME = "NetworkRestrict"
        const val KEY_SWITCH = "restrictedForAll"

        const val EVENT_CHANGED = "EVENT_CHANGED"
        const val EVENT_RESTRICTED = "EVENT_RESTRICTED"
    }

    /**
     * Pause deadline in elapsedRealtime milliseconds. The value 0 means no pause, because
     * elapsedRealtime is never negative, so the timeout test in shouldRestrict passes.
     */
    var tempDisableTimestamp: Long = 0
        private set

    /**
     * Set in onCreate; reading sp, switchSp or switch before that throws.
     */
    private lateinit var context: RuntimeContext

    private val sp: SharedPreferences by lazy {
        context.rootContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }
    /**
     * Null until the first read or onCreate. In the player process it is replaced from
     * EVENT_CHANGED data without writing preferences.
     */
    private var switchCache: Boolean? = null
    /**
     * The getter ignores the backing field and always reads preferences, where a missing key
     * counts as on. The setter writes asynchronously with apply.
     */
    private var switchSp: Boolean = true
        get() = sp.getBoolean(KEY_SWITCH, true)
        set(value) {
            field = value
            sp.edit().putBoolean(KEY_SWITCH, value).apply()
        }

    /**
     * uptimeMillis of the last no-network toast, used to allow at most one toast per 30 s.
     */
    private var lastShowNoNetworkToastTime: Long = 0

    /**
     * Emits on every switch change or pause; it is registered as the EVENT_CHANGED sender only in
     * the main process.
     */
    private val settingSource: PublishSubject<Entity> = PublishSubject.create<Entity>()

    /**
     * Registered as the EVENT_RESTRICTED sender only in the player process; nothing in this class
     * emits into it.
     */
    val eventSource: PublishSubject<Event> = PublishSubject.create<Event>()

    /**
     * Each entry holds the looper to run on, the allow callback and the deny callback. It is read
     * and changed only under lock.
     */
    private val pendingTasks = LinkedList<Triple<Looper, (() -> Unit)?, (() -> Unit)?>>()
    /**
     * True from showDialog until the dialog is dismissed; while it is true, handle only queues
     * tasks.
     */
    private var isBlockDialogShowing = false

    internal val lock = ReentrantLock()

    /**
     * The getter loads the switch from preferences once and caches it. The setter also cancels any
     * pause and broadcasts the new state.
     */
    var switch: Boolean
        get() = switchCache ?: switchSp.also { switchCache = it }
        set(value) {
            switchCache = value
            switchSp = value
            tempDisableTimestamp = 0
            settingSource.onNext(Entity(switch, tempDisableTimestamp))
        }

    private fun showDialog(context: Context? = null, message: String = "") {
        // Uses the first activity that is neither finishing nor destroyed: the passed context,
        // then CurrentActivity, then the top-activity owner.
        val topActivity = (context as? Activity)?.takeUnless { it.isFinishing || it.isDestroyed }
            ?: CurrentActivity.get()?.takeUnless { it.isFinishing || it.isDestroyed }
            ?: BaseContext.instance().topActivityOwner.topActivity()?.takeUnless { it.isFinishing || it.isDestroyed }

        // With no activity to host the dialog, the queued tasks are released as allowed.
        if (topActivity == null) {
            flush(true)
            return
        }

        // handle calls this while it already holds lock; ReentrantLock lets the same thread take
        // it again.
        lock.withLock {
            isBlockDialogShowing = true
        }

        AsyncRunner.runOnUiThread {
            // The dialog gets one callback that flushes as allowed and one that flushes as denied.
            val dialog = FlowReminderDialog(topActivity, message, { flush(true) }, { flush(false) })
            dialog.setOnDismissListener {
                lock.withLock {
                    isBlockDialogShowing = false
                }
            }

            dialog.show()
        }
    }

    /**
     * Posted through AsyncRunner, then under lock each task is posted to its own looper, so the
     * callbacks run on the thread that called handle. The queue is emptied inside the same lock,
     * so a task added later waits for the next flush.
     */
    private fun flush(allow: Boolean = true) {
        AsyncRunner.post {
            lock.withLock {
                pendingTasks.forEach { triple ->
                    Handler(triple.first).post {
                        if (allow) {
                            triple.second?.invoke()
                        } else {
                            triple.third?.invoke()
                        }
                    }
                }
                pendingTasks.clear()
            }
        }
    }

    /**
     * When restriction applies, the callbacks are queued and a dialog opens unless one is already
     * showing. Otherwise onAllow runs synchronously on the calling thread, and onDeny never runs.
     */
    fun handle(context: Context? = null, customMessage: String = "", onAllow: (() -> Unit)? = null, onDeny: (() -> Unit)? = null) {
        if (shouldRestrict()) {
            lock.withLock {
                // A thread without a looper gets its callbacks on the main thread.
                val looper = Looper.myLooper() ?: Looper.getMainLooper()
                pendingTasks.add(Triple(looper, onAllow, onDeny))
                // This returns only from the withLock lambda, so callers that arrive while the
                // dialog is up simply join the queue.
                if (isBlockDialogShowing) return@withLock
                showDialog(context, customMessage)
            }
        } else {
            L.d(TAG, "[handle] allow. ")
            onAllow?.invoke()
        }
    }

    fun incTempDisableTimestamp() {
        // 259200000 ms = 72 h = 3 days. This is based on time since boot, deep sleep included, and
        // kept only in memory, so a restart clears the pause.
        tempDisableTimestamp = SystemClock.elapsedRealtime() + 259200000
        settingSource.onNext(Entity(switch, tempDisableTimestamp))
    }

    /**
     * Primes the cache from preferences. It then registers cross-process sync based on which
     * process this is; any other process registers nothing.
     */
    override fun onCreate(context: RuntimeContext) {
        this.context = context

        switchCache = switchSp
        L.i(TAG, "[onCreate] switch: $switchCache")

        if (DoubanFMContext.instance().processInfo.isMainProcess()) {
            // 只有主进程注册 eventChanged
            BaseContext.instance().getManager(EventInterProcessSync::class.java)
                .registerSender(FlowReminderManager::class.java, settingSource, EVENT_CHANGED)

            BaseContext.instance().getManager(EventInterProcessSync::class.java)
                .registerHandler(FlowReminderManager::class.java) { data, eventKey, requestKey ->
                    when {
                        data is Event -> {
                            // In the main process only restriction events are acted on; other keys
                            // are ignored.
                            if (eventKey == EVENT_RESTRICTED) {
                                onEventRestricted(data)
                            }
                        }
                    }

                }
        } else if (DoubanFMContext.instance().processInfo.isPlayerProcess()) {
            // 只有播放进程注册通知 restricted
            BaseContext.instance().getManager(EventInterProcessSync::class.java)
                .registerSender(FlowReminderManager::class.java, eventSource, EVENT_RESTRICTED)

            BaseContext.instance().getManager(EventInterProcessSync::class.java)
                .registerHandler(FlowReminderManager::class.java) { data, eventKey, _ ->
                    when {
                        data is Entity -> {
                            if (eventKey == EVENT_CHANGED) {
                                // The player process updates only its memory copies, so its own
                                // preferences are never rewritten.
                                switchCache = data.switch
                                tempDisableTimestamp = data.tempDisableTimestamp
                                L.i(TAG, "[onCreate] isPlayerProcess == true, subscribe event, switch: $switchCache, temp disable timestamp: ${tempDisableTimestamp}")
                            }
                        }
                    }
                }
        }
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    /**
     * True only when all three hold. For example, a pause started at elapsedRealtime 1,000 gives a
     * deadline of 259,201,000. A check at 5,000 then returns false, and checks return true again
     * from 259,201,000.
     */
    fun shouldRestrict(): Boolean {
        val isOperator = ApnManager.isOperatorsNetWork()
        val switchOn = switch
        val isTimeout = SystemClock.elapsedRealtime() >= tempDisableTimestamp
        L.i(TAG, "[shouldRestrict] isOperator: $isOperator, switch: $switchOn, isTimeout: $isTimeout")
        return isOperator && switchOn && isTimeout
    }

    override fun onDestroy(context: RuntimeContext) {
    }

    private fun onEventRestricted(data: Event) {
        L.i(TAG, "[onEventRestricted] ${data.accessTypeOrdinal}, ${data.isNetworkAvailable}")
        // A toast follows only for media-play restrictions with no network, and only when the
        // NetworkState provider exists and is active.
        if (data.accessTypeOrdinal == RestrictType.MediaPlay.ordinal && !data.isNetworkAvailable) {
            NetworkState.provider.get()?.takeIf { it.isActive() }?.let {
                AsyncRunner.runOnUiThread {
                    val current = SystemClock.uptimeMillis()
                    // Example: with the last toast at 10,000, a call at 35,000 is skipped (25,000
                    // ≤ 30,000), while one at 40,001 shows the toast.
                    if (current - lastShowNoNetworkToastTime > 30000) {
                        Toaster.ToastHelper.prepare()
                        Toaster.show("网络异常，请检查网络连接后重试播放")
                        lastShowNoNetworkToastTime = SystemClock.uptimeMillis()
                    }
                }
            }
        }
    }
}
