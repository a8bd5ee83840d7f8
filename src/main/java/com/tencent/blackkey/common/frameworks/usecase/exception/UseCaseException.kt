package com.tencent.blackkey.common.frameworks.usecase.exception

/**
 * A failure a use case reports on purpose; the UseCaseExceptionPresenter shows no dialog for it.
 */
open class UseCaseException(message: String? = null, cause: Throwable? = null) : RuntimeException(message, cause)
