/*
 * Passes every error of the batch favorite write to NetErrorHook.onNetError before the error is
 * mapped away.
 */
package com.tencent.blackkey.backend.userdata

import com.tencent.blackkey.backend.frameworks.network.NetErrorHook

import io.reactivex.functions.Consumer

internal object BatchSetFavErrorReporter : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        NetErrorHook.onNetError(e)
    }
}
