/*
 * Injectable multi-implementation contract looked up in UseCaseHandler.onCreate: each
 * implementation is first notified with the root context, then asked for interceptors that are
 * appended to the handler's registry.
 */
package com.tencent.blackkey.common.frameworks.usecase

import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.frameworks.usecase.interceptor.Interceptor
import com.tencent.tme.platform.inject.contracts.IInjectMulti
import com.tencent.tme.platform.inject.contracts.NeedInject

@NeedInject
interface UseCaseHandlerInject : IInjectMulti {
    fun getInterceptors(context: RuntimeContext): List<Interceptor>
}
