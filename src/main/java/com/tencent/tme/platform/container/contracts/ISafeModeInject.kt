/*
 * Declares an injectable safe-mode contract: it is set up with the runtime context and the Tinker
 * application wrapper, then reports its safe-mode level as an integer.
 */
package com.tencent.tme.platform.container.contracts

import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.tinker.entry.ApplicationLike
import com.tencent.tme.platform.inject.contracts.IInjectOne
import com.tencent.tme.platform.inject.contracts.NeedInject

@NeedInject
interface ISafeModeInject : IInjectOne {
    fun init(context: RuntimeContext, applicationLike: ApplicationLike)
    fun safeModeLevel(): Int
}
