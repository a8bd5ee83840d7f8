package com.tencent.blackkey.utils

import android.os.Looper
import io.reactivex.Single

/**
 * Keeps blocking work (database, files) off the main thread: a Single subscribed there is moved to
 * a background thread.
 */
object MainThreadGuard {

    @JvmStatic
    fun <T> ensureNotOnMain(single: Single<T>): Single<T> = Single.defer {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            single.subscribeOn(SchedulerProvider.background())
        } else {
            single
        }
    }
}
