package com.tencent.blackkey.utils

import android.util.Log
import com.tencent.blackkey.common.frameworks.crash.CrashHandler
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

/**
 * Subscriptions to event streams that must not end the stream or crash on an error: errors are
 * logged, and once the user has agreed to the privacy terms also handed to crash reporting. Events
 * that come from the other process are observed on one IPC thread, in order.
 */
object RxSubscribeHelper {
    private const val TAG = "RxSubscribeHelper"

    private val ipcScheduler: Scheduler by lazy {
        Schedulers.from(Executors.newSingleThreadExecutor { r -> Thread(r, "ipc-events").apply { isDaemon = true } })
    }

    @Volatile
    private var privacyGranted = false

    /** Called when both privacy checks have passed: stream errors are reported from then on. */
    @JvmStatic
    fun onPrivacyGranted() {
        privacyGranted = true
    }

    @JvmStatic
    fun requireIPCScheduler(): Scheduler = ipcScheduler

    @JvmStatic
    fun <T> subscribe(source: Observable<T>, onNext: (T) -> Unit): Disposable =
        source.subscribe({ onNext(it) }, {
            Log.e(TAG, "[subscribe] stream failed", it)
            if (privacyGranted) CrashHandler.instance.reportCaughtException(Thread.currentThread(), it, TAG)
        })
}
