package com.tencent.blackkey.common.frameworks.usecase

import io.reactivex.Observable

/**
 * A use case with a stream of results.
 */
abstract class StreamUseCase<P : UseCaseParams, R> : UseCaseBase<P, R>() {
    abstract fun run(): Observable<R>
}
