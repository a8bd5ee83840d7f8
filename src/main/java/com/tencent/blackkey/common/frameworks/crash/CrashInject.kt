/*
 * Contract for an injected component that gives crash reporting the current user id and later
 * changes to it.
 */
package com.tencent.blackkey.common.frameworks.crash

import com.tencent.tme.platform.inject.contracts.IInject
import com.tencent.tme.platform.inject.contracts.NeedInject
import io.reactivex.Observable

@NeedInject
interface CrashInject : IInject {

    val uidObservable: Observable<String>

    val userId: String

}
