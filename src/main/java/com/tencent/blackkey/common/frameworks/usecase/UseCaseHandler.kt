/*
 * Assembles Rx pipelines in which a use case runs only after its interceptors complete, with
 * start, success and error reported to registered listeners. onCreate has to run before any
 * execute call, because it sets the context and cache manager that every overload reads and fills
 * the interceptor registry from injected UseCaseHandlerInject providers. Each execute overload
 * first attaches the handler, params and context to the use case, then chains intercept() before
 * run(). Only the Single overload routes through CacheManager; the Maybe, Completable and
 * Observable overloads subscribe directly.
 */
package com.tencent.blackkey.common.frameworks.usecase

import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.frameworks.usecase.cache.CacheManager
import com.tencent.blackkey.common.frameworks.usecase.interceptor.Interceptor
import com.tencent.blackkey.common.utils.CallbackRegistry
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.data.storage.StorageLocation
import com.tencent.tme.platform.inject.contracts.ensureInjectProvider

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Runs use cases: applies the interceptors, serves single results through the cache and reports to the hooks.
 */
class UseCaseHandler : IManager {
    companion object {
        private const val TAG = "UseCaseHandler"
    }

    /**
     * Both lateinit fields are set in onCreate; an execute call made earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cacheManager: CacheManager
    private lateinit var context: RuntimeContext

    /**
     * Listeners receive start, success and error callbacks on whichever thread the Rx chain
     * signals on.
     */
    val hook = CallbackRegistry<Listener>()
    /**
     * Read each time intercept() runs during execute, so interceptors added or removed later
     * affect only later executions.
     */
    val interceptors = CallbackRegistry<Interceptor>()

    /**
     * Calls every interceptor eagerly while the pipeline is built, keeping only non-null
     * Completables. Each kept one gets retryWhen: when interceptor.retry returns a publisher that
     * emits, that interceptor's Completable is resubscribed; when retry returns null, the error
     * propagates. Survivors run one after another via concatArray. With interceptors returning
     * null, A and B, the result is concat(A, B); with all null or none registered it completes
     * immediately.
     */
    private fun <T : UseCaseBase<*, *>> T.intercept(): Completable {
        interceptors.map { interceptor ->
            interceptor.intercept(this@UseCaseHandler, this)?.let { delegate ->
                delegate.retryWhen { errors ->
                    // 向上游传递, 如果拦截器发现了错误，那么就尝试重新执行 useCase
                    errors.flatMap { error ->
                        interceptor.retry(error) ?: Flowable.error<Any>(error)
                    }
                }
            }
        }.filterNotNull().let { filter ->
            return filter.takeIf { it.isNotEmpty() }?.let { Completable.concatArray(*it.toTypedArray()) }
                ?: Completable.complete()
        }
    }

    /**
     * Logs the failure, then reports it to every listener with this use case as the source.
     */
    private fun UseCaseBase<*, *>.onError() = Consumer<Throwable> { error ->
        L.e(TAG, error, "error detected in executing $this")
        hook.dispatch { listener -> listener.onError(this@onError, error) }
    }

    /**
     * The Disposable is ignored; because doOnSubscribe sits outermost in each chain, onStart fires
     * before any interceptor runs.
     */
    private fun UseCaseBase<*, *>.onSubscribe(params: UseCaseParams) = Consumer<Disposable> {
        hook.dispatch { listener -> listener.onStart(this@onSubscribe, params) }
    }

    /**
     * Only UseCaseResult values reach listeners; any other value, such as a plain String, is
     * silently skipped.
     */
    private fun UseCaseBase<*, *>.onSuccess() = Consumer<Any?> { result ->
        hook.dispatch { listener ->
            if (result is UseCaseResult) {
                listener.onSuccess(this@onSuccess, result)
            }
        }
    }

    /**
     * An empty Maybe completes without any success callback, and this path bypasses the cache
     * entirely.
     */
    fun <P : UseCaseParams, R> execute(useCase: ValueUseCase<P, R>, params: P): Maybe<R> {
        useCase.notifyHandlerAttached(this)
        useCase.notifyParamsAttached(params)
        useCase.notifyContextAttached(context)

        return useCase
            .intercept()
            .andThen(useCase.run())
            .doOnSuccess(useCase.onSuccess())
            .doOnError(useCase.onError())
            .doOnSubscribe(useCase.onSubscribe(params))
    }

    /**
     * A cached entry for params, when present, is tried first, and any error from it falls back to
     * loading through the interceptors and run(); without an entry, load is used directly.
     */
    fun <P : UseCaseParams, R : UseCaseResult> execute(useCase: SingleUseCase<P, R>, params: P): Single<R> {
        useCase.notifyHandlerAttached(this)
        useCase.notifyParamsAttached(params)
        useCase.notifyContextAttached(context)
        val useCaseObservable: Single<R> = useCase.intercept().andThen(useCase.run())

        return (cacheManager.get<R>(params)?.onErrorResumeNext {
            cacheManager.load(
                useCaseObservable,
                params
            )
        } ?: cacheManager.load(useCaseObservable, params))
            .doOnSuccess(useCase.onSuccess())
            .doOnError(useCase.onError())
            .doOnSubscribe(useCase.onSubscribe(params))
    }

    /**
     * A Completable emits no value, so listeners only ever see start and error here.
     */
    fun <P : UseCaseParams> execute(useCase: CompletableUseCase<P>, params: P): Completable {
        useCase.notifyHandlerAttached(this)
        useCase.notifyParamsAttached(params)
        useCase.notifyContextAttached(context)
        return useCase
            .intercept()
            .andThen(useCase.run())
            .doOnError(useCase.onError())
            .doOnSubscribe(useCase.onSubscribe(params))
    }

    /**
     * doOnNext reports each emitted UseCaseResult item separately, so listeners may get many
     * onSuccess calls; completion itself is not reported.
     */
    fun <P : UseCaseParams, R> execute(useCase: StreamUseCase<P, R>, params: P): Observable<R> {
        useCase.notifyHandlerAttached(this)
        useCase.notifyParamsAttached(params)
        useCase.notifyContextAttached(context)
        return useCase
            .intercept()
            .andThen(useCase.run())
            .doOnNext(useCase.onSuccess())
            .doOnError(useCase.onError())
            .doOnSubscribe(useCase.onSubscribe(params))
    }


    override fun onCreate(context: RuntimeContext) {
        this.context = context
        // CacheManager receives the env version number converted to Int and the path of the INNER
        // storage folder named usecase.
        cacheManager = CacheManager(
            context.env.versionNumber.toInt(),
            context.storage.getFolder(StorageLocation.INNER, "usecase").path
        )

        val rootContext = context.rootContext
        // Every injector is notified with the root context before any is asked for interceptors,
        // which receive this manager's context instead.
        val injector = rootContext.ensureInjectProvider()
            .getInjector(UseCaseHandlerInject::class.java)
        injector.forEach {
            it.onInjected(rootContext)
        }

        // Interceptor lists are concatenated in injector order, then appended to the registry one
        // by one.
        injector
            .fold(mutableListOf<Interceptor>()) { acc, inject ->
                acc.apply {
                    addAll(inject.getInterceptors(context))
                }
            }
            .forEach { interceptors.add(it) }
    }

    override fun onDestroy(context: RuntimeContext) {
    }

    /**
     * onError receives any error reaching the end of the chain, including interceptor errors that
     * retry did not absorb.
     */
    interface Listener {
        fun onStart(useCase: UseCaseBase<*, *>, params: UseCaseParams)

        fun onSuccess(useCase: UseCaseBase<*, *>, result: UseCaseResult)

        fun onError(useCase: UseCaseBase<*, *>, error: Throwable)
    }
}
