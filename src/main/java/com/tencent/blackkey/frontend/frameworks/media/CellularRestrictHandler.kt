package com.tencent.blackkey.frontend.frameworks.media

import android.app.Activity
import io.reactivex.FlowableEmitter

/**
 * Asks the user whether playback may go on over mobile data after a cellular restriction stopped
 * it. The answer goes to the emitter: true goes on (temporary restriction), false declines.
 */
interface CellularRestrictHandler {
    fun handle(activity: Activity?, error: Throwable, emitter: FlowableEmitter<Boolean>)
}
