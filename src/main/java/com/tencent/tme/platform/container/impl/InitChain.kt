/*
 * Runs startup work per lifecycle phase. For a given LifecycleEvent, links registered through
 * addLink are turned into a chain of InitSteps inside a Bootstrap, which init builds and then
 * waits on synchronously. Constructing the chain first installs a process-wide RxJava error
 * handler. That handler sorts undeliverable errors into three groups: ignored, logged and
 * reported, or handed to the thread's uncaught handler. A phase is remembered only after its
 * Bootstrap completes, so a repeat init for that event is skipped while a failed one can run
 * again. Links must be added before init is called for their event.
 */
package com.tencent.tme.platform.container.impl

import android.os.Process
import com.tencent.blackkey.bootstrap.Bootstrap
import com.tencent.blackkey.bootstrap.InitStep
import com.tencent.blackkey.common.frameworks.crash.CrashHandler
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.container.contracts.IInitChainLink
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketException

class InitChain(private val mContext: RuntimeContext) {
    companion object {
        private const val TAG = "InitChain"
    }

    /**
     * Registration order is kept and decides the order of steps within a phase.
     */
    private val mLinks: MutableList<IInitChainLink> = mutableListOf()
    /**
     * Phases whose Bootstrap completed successfully; init compares against them by equals.
     */
    private val initiatedPhases: MutableList<LifecycleEvent> = mutableListOf()

    private fun createBootstrap(lifecycleEvent: LifecycleEvent): Bootstrap {
        val bootstrap = Bootstrap()
        // Only links whose trigger equals the requested event contribute; if none match, an empty
        // Bootstrap is returned.
        val lastStep: List<InitStep> = mLinks.asSequence()
                .filter { it.triggerLifecycleEvent == lifecycleEvent }
                .map { it.createStep(mContext) }
                .toList()

        var lastInitStep: InitStep? = null
        // 之后的每一步都以前一步作为依赖进行组合
        for (currentStep in lastStep) {
            if (lastInitStep == null) {
                bootstrap.add(currentStep)
            } else {
                // Example: steps A, B, C become A, then Combine-A-B (source of B, depends on A),
                // then Combine-B-C (source of C, depends on B); each dependency is the previous
                // original step, not the previous combined one.
                bootstrap.add(InitStep("Combine-${lastInitStep.name()}-${currentStep.name()}",
                        currentStep.source(),
                        lastInitStep))
            }
            lastInitStep = currentStep
        }
        return bootstrap
    }

    private fun initRxJava() {
        // RxJava 全局错误捕获。全局只有这一个回调接口。所有的捕获都在这里进行处理
        RxJavaPlugins.setErrorHandler(Consumer<Throwable> { throwable ->
            var e = throwable
            if (e is UndeliverableException) {
                // The unwrapped cause drives the checks below, but the reports still pass the
                // original wrapper.
                e = e.cause
            }
            // 中断异常不需要处理，直接忽略
            if (e is InterruptedException || e is InterruptedIOException) {
                return@Consumer
            }

            // IO 异常和 SocketException 只记录并上报，不终止程序
            if (e is IOException || e is SocketException) {
                L.warn("RxJava", e, "suspicious exception occurred")
                CrashHandler.instance.reportCaughtException(Thread.currentThread(), throwable, "rxjava")
                return@Consumer
            }

            // 以下异常直接交给当前线程的未捕获异常处理器
            if (e is OnErrorNotImplementedException
                    || e is Error // 严重的错误肯定不能再往下走了
                    || e is NullPointerException // 常见低级错误
                    || e is IllegalArgumentException // 方法传递参数错误
                    || e is IllegalStateException) { // 流程错误
                // Goes to the handler of whichever thread delivered the error; for a thread with
                // no handler of its own, Java returns its thread group.
                Thread.currentThread().uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), e)
                return@Consumer
            } else {
                L.error("RxJava", e, "Undeliverable exception received, not sure what to do")
                CrashHandler.instance.reportCaughtException(Thread.currentThread(), throwable, "rxjava")
            }
        })
    }

    init {
        // setErrorHandler replaces a static hook, so the handler from the most recently
        // constructed InitChain is the one in effect.
        initRxJava()
    }

    fun addLink(link: IInitChainLink) {
        mLinks.add(link)
    }

    fun init(lifecycleEvent: LifecycleEvent) {
        val phaseName = lifecycleEvent::class.java.simpleName
        // Completed phases are only logged here; a phase that errored was never recorded and will
        // be rebuilt.
        if (initiatedPhases.contains(lifecycleEvent)) {
            L.info(TAG, "[$phaseName] initiated before on process: ${Process.myPid()}.")
        } else {
            L.info(TAG, "[$phaseName] createBootstrap on process: ${Process.myPid()}.")

            val start = System.currentTimeMillis()
            // blockingGet holds the calling thread until every step finishes; an error is logged
            // by doOnError and then thrown out of init.
            val complete = createBootstrap(lifecycleEvent).build()
                    .doOnError(Consumer<Throwable> { e -> L.error(TAG, e, "[$phaseName] onError") })
                    .doOnNext(Consumer<String> { s -> L.info(TAG, "[$phaseName] onNext: $s") })
                    .doOnSubscribe(Consumer<Disposable> { L.info(TAG, "[$phaseName] started") })
                    .doOnComplete(Action { initiatedPhases += lifecycleEvent })
                    .doFinally(Action { L.info(TAG, "[$phaseName] finished. cost: ${System.currentTimeMillis() - start}ms") })
                    .toList()
                    .blockingGet()
            // complete holds every onNext string in emission order.
            L.info(TAG, "[$phaseName] all done. steps: $complete")
        }
    }
}
