package com.tencent.blackkey.common.utils

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A thread-safe list of listeners. Every dispatch works on a snapshot, so a listener may register
 * or unregister others (or itself) while being called.
 */
class CallbackRegistry<T> : Iterable<T> {

    private val callbacks = CopyOnWriteArrayList<T>()

    fun register(callback: T) {
        callbacks.addIfAbsent(callback)
    }

    fun unregister(callback: T) {
        callbacks.remove(callback)
    }

    fun add(callback: T) = register(callback)

    fun remove(callback: T) = unregister(callback)

    fun clear() {
        callbacks.clear()
    }

    /**
     * Calls the block once for each listener, in registration order.
     */
    fun dispatch(block: (T) -> Unit) {
        callbacks.forEach(block)
    }

    /**
     * Hands the whole snapshot to the block and returns its result.
     */
    fun <R> query(block: (List<T>) -> R): R = block(ArrayList(callbacks))

    fun <R> withHandlers(block: (List<T>) -> R): R = query(block)

    override fun iterator(): Iterator<T> = ArrayList(callbacks).iterator()
}
