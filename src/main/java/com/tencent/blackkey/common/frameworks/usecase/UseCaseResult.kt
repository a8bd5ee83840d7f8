package com.tencent.blackkey.common.frameworks.usecase

/**
 * The result of a SingleUseCase; the UseCaseHandler's listeners receive it.
 */
interface UseCaseResult
