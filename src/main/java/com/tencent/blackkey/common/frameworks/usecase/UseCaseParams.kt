package com.tencent.blackkey.common.frameworks.usecase

/**
 * The input of a use case.
 */
interface UseCaseParams {
    /**
     * The key under which a SingleUseCase's result is kept by the CacheManager; null (the
     * default) keeps nothing.
     */
    val cacheKey: String?
        get() = null
}
