package com.tencent.blackkey.common.frameworks.usecase

import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext

/**
 * A use case: the UseCaseHandler hands it itself, its params and the runtime before it runs.
 */
abstract class UseCaseBase<P : UseCaseParams, R> {
    protected lateinit var handler: UseCaseHandler
        private set

    lateinit var params: P
        private set

    protected lateinit var context: RuntimeContext
        private set

    fun notifyHandlerAttached(handler: UseCaseHandler) {
        this.handler = handler
    }

    fun notifyParamsAttached(params: P) {
        this.params = params
    }

    fun notifyContextAttached(context: RuntimeContext) {
        this.context = context
    }

    override fun toString(): String = javaClass.simpleName
}
