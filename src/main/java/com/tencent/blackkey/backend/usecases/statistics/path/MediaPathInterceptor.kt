package com.tencent.blackkey.backend.usecases.statistics.path

import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.usecase.UseCaseBase
import com.tencent.blackkey.common.frameworks.usecase.UseCaseHandler
import com.tencent.blackkey.common.frameworks.usecase.interceptor.Interceptor
import com.tencent.blackkey.core.report.event.TrackEvent
import io.reactivex.Completable
import io.reactivex.Flowable

/**
 * Path statistics of use cases: a use case that runs while screens of the media path are open is
 * tracked with that path (the node ids, the screen started last at the end). It never holds a use
 * case back.
 */
class MediaPathInterceptor(private val activityMediaPath: ActivityMediaPath) : Interceptor {

    override fun intercept(handler: UseCaseHandler, useCase: UseCaseBase<*, *>): Completable? {
        val path = activityMediaPath.getMediaPath().getNodeIds()
        if (path.isNotEmpty()) {
            BaseContext.get().tracker.track(
                TrackEvent(EVENT_ID, mapOf("useCase" to useCase.toString(), "path" to path.joinToString(","))),
                false,
                false
            )
        }
        return null
    }

    override fun retry(error: Throwable): Flowable<Any>? = null

    companion object {
        const val EVENT_ID = "USE_CASE_MEDIA_PATH"
    }
}
