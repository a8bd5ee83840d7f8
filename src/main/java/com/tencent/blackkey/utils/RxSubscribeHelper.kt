package com.tencent.blackkey.utils

import android.util.Log
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

/**
 * Subscriptions to event streams that must not end the stream or crash on an error: errors are
 * logged. Events that come from the other process are observed on one IPC thread, in order.
 */
object RxSubscribeHelper {
    private const val TAG = "RxSubscribeHelper"

    private val ipcScheduler: Scheduler by lazy {
        Schedulers.from(Executors.newSingleThreadExecutor { r -> Thread(r, "ipc-events").apply { isDaemon = true } })
    }

    @JvmStatic
    fun requireIPCScheduler(): Scheduler = ipcScheduler

    @JvmStatic
    fun <T> subscribe(source: Observable<T>, onNext: (T) -> Unit): Disposable =
        source.subscribe({ onNext(it) }, { Log.e(TAG, "[subscribe] stream failed", it) })
}
