/*
 * Registers the user interceptor with the use-case handler framework: onInjected does nothing, and
 * getInterceptors returns a new one-element list holding a UserInterceptor built from the given
 * runtime context.
 */
package com.tencent.blackkey.backend.frameworks.login.adapter.usecase

import android.content.Context
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.frameworks.usecase.UseCaseHandlerInject
import com.tencent.blackkey.common.frameworks.usecase.interceptor.Interceptor
import com.tencent.tme.platform.inject.contracts.Injector

@Injector
class UserUseCaseInject : UseCaseHandlerInject {

    override fun onInjected(context: Context) {
        // do nothing.
    }

    override fun getInterceptors(runtimeContext: RuntimeContext): List<Interceptor> {
        return listOf(UserInterceptor(runtimeContext))
    }
}
