package com.tencent.blackkey.common.frameworks.usecase

import io.reactivex.Completable

/**
 * A use case that only does its work and gives no result.
 */
abstract class CompletableUseCase<P : UseCaseParams> : UseCaseBase<P, Unit>() {
    abstract fun run(): Completable
}
