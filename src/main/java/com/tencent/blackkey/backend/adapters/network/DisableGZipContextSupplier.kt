/*
 * Lazily supplies the current DoubanFMContext to the disable-gzip preference delegate.
 */
package com.tencent.blackkey.backend.adapters.network

import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext

internal object DisableGZipContextSupplier : Function0<DoubanFMContext> by ({ DoubanFMContext.get() })
