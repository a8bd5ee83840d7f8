/*
 * Extends ILifecycleAware with onCreate and onDestroy hooks, each given the RuntimeContext;
 * UseCaseHandler implements it.
 */
package com.tencent.blackkey.common.frameworks.moduler

import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.tme.platform.lifecycle.contracts.ILifecycleAware

import proguard.annotation.Keep

@Keep
interface IManager : ILifecycleAware {
    fun onCreate(context: RuntimeContext)

    fun onDestroy(context: RuntimeContext)
}
