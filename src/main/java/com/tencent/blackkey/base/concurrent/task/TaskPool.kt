package com.tencent.blackkey.base.concurrent.task

import io.reactivex.Single

/**
 * Runs each task once for the keys it is asked with: while a task for the same keys runs, later
 * callers share its result instead of starting it again. The results come back in the order of the
 * keys, matched by keyOf.
 */
class TaskPool<K, V : Any>(private val keyOf: (V) -> K) {
    private val running = HashMap<List<K>, Single<List<V>>>()

    fun put(keys: List<K>, task: () -> Single<List<V>>): Single<List<V>> = Single.defer {
        synchronized(running) {
            running[keys] ?: task()
                .map { results -> keys.mapNotNull { key -> results.firstOrNull { keyOf(it) == key } } }
                .doFinally { synchronized(running) { running.remove(keys) } }
                .cache()
                .also { running[keys] = it }
        }
    }
}
