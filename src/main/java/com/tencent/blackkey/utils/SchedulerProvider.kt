package com.tencent.blackkey.utils

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The schedulers that the managers work on: background work and the main thread.
 */
object SchedulerProvider {

    @JvmStatic
    fun background(): Scheduler = Schedulers.io()

    @JvmStatic
    fun scheduler(): Scheduler = AndroidSchedulers.mainThread()
}
