/*
 * Hook for code that runs after the play Service is created and again when it is destroyed; it is
 * marked for injection with multiple implementations.
 */
package com.tencent.blackkey.backend.frameworks.media.audio

import android.app.Service
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.tme.platform.inject.contracts.IInjectMulti
import com.tencent.tme.platform.inject.contracts.NeedInject

@NeedInject
interface MediaServiceInitiator : IInjectMulti {
    fun afterPlayServiceCreate(runtimeContext: RuntimeContext, mediaService: Service)

    fun onPlayServiceDestroy(runtimeContext: RuntimeContext)
}
