/*
 * Used by CrashHandler when there is not exactly one injector; it reports an empty user id and
 * never emits updates.
 */
package com.tencent.blackkey.common.frameworks.crash

import android.content.Context
import io.reactivex.Observable

class CrashInjectFallback internal constructor() : CrashInject {
    override fun onInjected(context: Context) {
    }

    override val uidObservable: Observable<String>
        get() = Observable.empty()

    override val userId: String
        get() = ""

}
