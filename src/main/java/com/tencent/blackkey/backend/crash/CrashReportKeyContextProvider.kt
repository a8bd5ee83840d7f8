/*
 * Supplies the current DoubanFMContext on demand, for MOOCrashManager's last reported crash key
 * preference.
 */
package com.tencent.blackkey.backend.crash

import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext

internal object CrashReportKeyContextProvider : () -> DoubanFMContext {
    override fun invoke(): DoubanFMContext {
        return DoubanFMContext.get()
    }
}
