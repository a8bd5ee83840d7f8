package com.tencent.blackkey.common.frameworks.usecase

import io.reactivex.Maybe

/**
 * A use case with at most one result.
 */
abstract class ValueUseCase<P : UseCaseParams, R> : UseCaseBase<P, R>() {
    abstract fun run(): Maybe<R>
}
