/*
 * Opens the net_lifecycle SharedPreferences in private mode (0) each time it is invoked.
 */
package com.tencent.blackkey.backend.adapters.network

import android.content.SharedPreferences

import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext

internal object NetLifecyclePrefsSupplier : Function0<SharedPreferences>
    by ({ DoubanFMContext.get().getSharedPreferences("net_lifecycle", 0) })
