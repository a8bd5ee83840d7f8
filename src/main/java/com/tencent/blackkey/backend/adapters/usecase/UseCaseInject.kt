/*
 * Supplies the use-case framework with its interceptors: getInterceptors looks up the
 * ActivityMediaPath manager in the given runtime context and wraps it in one MediaPathInterceptor.
 * onInjected only stores the Android context.
 */
package com.tencent.blackkey.backend.adapters.usecase

import android.content.Context
import com.tencent.blackkey.backend.usecases.statistics.path.ActivityMediaPath
import com.tencent.blackkey.backend.usecases.statistics.path.MediaPathInterceptor
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.frameworks.usecase.UseCaseHandlerInject
import com.tencent.blackkey.common.frameworks.usecase.interceptor.Interceptor
import com.tencent.tme.platform.inject.contracts.Injector

@Injector
class UseCaseInject : UseCaseHandlerInject {
    /**
     * Set only by onInjected; reading it before that call throws, as with any unset lateinit
     * property.
     */
    private lateinit var context: Context

    override fun getInterceptors(runtimeContext: RuntimeContext): List<Interceptor> {
        // A new list and interceptor are built on every call.
        val activityMediaPath = runtimeContext.getManager(ActivityMediaPath::class.java)
        return listOf(MediaPathInterceptor(activityMediaPath))
    }

    override fun onInjected(context: Context) {
        this.context = context
    }
}
