package com.tencent.blackkey.backend.crash

import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.common.frameworks.crash.CrashHandler
import com.tencent.blackkey.component.logger.L
import h.b.k0.e_2
import h.b.k0.f_2
import io.reactivex.functions.Consumer

internal object RxErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        L.error(MOOCrashManager.TAG, "RxJava Fatal Error", throwable)
        // f_2 and e_2 are only logged. Every other error is reported as a caught exception and, in
        // debug builds, rethrown from the handler.
        if (throwable !is f_2 && throwable !is e_2) {
            CrashHandler.instance.reportCaughtException(Thread.currentThread(), throwable, "RxJava Fatal Error")
            if (DoubanFMContext.get().env.debug) {
                throw throwable
            }
        }
    }
}
