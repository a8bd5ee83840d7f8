/*
 * Returns nothing to wait on when peekManager already yields the UserManager. Otherwise the use
 * case waits on a Completable that fetches the UserManager with getManager once subscribed.
 */
package com.tencent.blackkey.backend.frameworks.login.adapter.usecase

import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.frameworks.usecase.UseCaseBase
import com.tencent.blackkey.common.frameworks.usecase.UseCaseHandler
import com.tencent.blackkey.common.frameworks.usecase.interceptor.Interceptor
import io.reactivex.Completable
import io.reactivex.Flowable

/**
 * Makes sure the signed-in user is restored (the UserManager is up) before a use case runs.
 */
class UserInterceptor(private val context: RuntimeContext) : Interceptor {

    override fun intercept(handler: UseCaseHandler, useCase: UseCaseBase<*, *>): Completable? =
        if (context.peekManager(UserManager::class.java) != null) null
        else Completable.fromAction { context.getManager(UserManager::class.java) }

    /**
     * No retry is offered for any error.
     */
    override fun retry(error: Throwable): Flowable<Any>? = null
}
