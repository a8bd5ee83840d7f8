package com.tencent.blackkey.backend.crash

import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.common.frameworks.crash.CrashHandler
import com.tencent.blackkey.component.logger.L
import io.reactivex.exceptions.ProtocolViolationException
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer

internal object RxErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        L.error(MOOCrashManager.TAG, "RxJava Fatal Error", throwable)
        // UndeliverableException and ProtocolViolationException are only logged. Every other error is reported as a caught exception and, in
        // debug builds, rethrown from the handler.
        if (throwable !is UndeliverableException && throwable !is ProtocolViolationException) {
            CrashHandler.instance.reportCaughtException(Thread.currentThread(), throwable, "RxJava Fatal Error")
            if (DoubanFMContext.get().env.debug) {
                throw throwable
            }
        }
    }
}
