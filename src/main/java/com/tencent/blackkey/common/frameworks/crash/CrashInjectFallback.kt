package com.tencent.blackkey.common.frameworks.crash

import android.content.Context
import h.b.t

/**
 * Used when injection finds no implementation or several; reports an empty user id.
 */
class CrashInjectFallback internal constructor() : CrashInject {
    override fun onInjected(context: Context) {
    }

    override val uidObservable: t<String>
        get() = t.j()

    override val userId: String
        get() = ""

}
