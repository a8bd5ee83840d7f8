package com.tencent.blackkey.common.frameworks.usecase

import io.reactivex.Single

/**
 * A use case with exactly one result.
 */
abstract class SingleUseCase<P : UseCaseParams, R : UseCaseResult> : UseCaseBase<P, R>() {
    abstract fun run(): Single<R>
}
