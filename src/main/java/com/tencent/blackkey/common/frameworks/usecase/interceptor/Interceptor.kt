package com.tencent.blackkey.common.frameworks.usecase.interceptor

import com.tencent.blackkey.common.frameworks.usecase.UseCaseBase
import com.tencent.blackkey.common.frameworks.usecase.UseCaseHandler
import io.reactivex.Completable
import io.reactivex.Flowable

/**
 * Runs before a use case: the use case starts once the returned Completable completes.
 */
interface Interceptor {
    /**
     * The work to do before useCase, or null to let it pass.
     */
    fun intercept(handler: UseCaseHandler, useCase: UseCaseBase<*, *>): Completable?

    /**
     * After the interception failed with error: a Flowable whose item retries it, or null to fail
     * the use case.
     */
    fun retry(error: Throwable): Flowable<Any>?
}
