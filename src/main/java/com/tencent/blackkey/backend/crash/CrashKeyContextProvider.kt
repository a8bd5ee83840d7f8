/*
 * Supplies the current DoubanFMContext on demand, for MOOCrashManager's last crash key preference.
 */
package com.tencent.blackkey.backend.crash

import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext

internal object CrashKeyContextProvider : () -> DoubanFMContext {
    override fun invoke(): DoubanFMContext {
        return DoubanFMContext.get()
    }
}
