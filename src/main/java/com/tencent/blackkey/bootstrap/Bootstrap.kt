package com.tencent.blackkey.bootstrap

import io.reactivex.Completable
import io.reactivex.Observable
import java.util.IdentityHashMap

/**
 * Runs a set of steps, each after its dependency. A source runs once per build even when several
 * steps name it: it keeps the dependency of the first step that brought it in.
 */
class Bootstrap {

    private val steps = ArrayList<InitStep>()

    fun add(step: InitStep): Bootstrap {
        steps.add(step)
        return this
    }

    /**
     * Emits the name of each step as it completes, and completes after the last one.
     */
    fun build(): Observable<String> {
        val runs = IdentityHashMap<Completable, Completable>()
        return Observable.fromIterable(steps.map { step -> run(step, runs).andThen(Observable.just(step.name())) })
                .concatMapEager { it }
    }

    private fun run(step: InitStep, runs: IdentityHashMap<Completable, Completable>): Completable =
            runs[step.source()] ?: (step.dependency()?.let { run(it, runs) } ?: Completable.complete())
                    .andThen(step.source())
                    .cache()
                    .also { runs[step.source()] = it }
}
