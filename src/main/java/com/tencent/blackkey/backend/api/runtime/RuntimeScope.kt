/*
 * Each page scope gets a unique id built from its caller kind and a counter shared across the
 * process, plus a volatile attached flag that attach and detach switch.
 */
package com.tencent.blackkey.backend.api.runtime

import android.app.Activity
import java.util.concurrent.atomic.AtomicInteger

/**
 * A page registered with the RuntimeScopeManager under its key while calls from it run.
 */
class RuntimeScope(
        override val activity: Activity,
        override val caller: RuntimeScopeManager.ScopeKind = RuntimeScopeManager.ScopeKind.UNKNOWN
) : RuntimeApi {

    /**
     * If this is the third scope created and its caller is UNKNOWN, its id is "UNKNOWN-3"; the
     * counter starts at 1.
     */
    override val id: String = caller.name + "-" + NEXT_ID.incrementAndGet()

    val key: String
        get() = id

    /**
     * Volatile, so a change made on one thread is seen by readers on others.
     */
    @Volatile
    var isAttached = false
        private set

    fun attach() {
        isAttached = true
    }

    fun detach() {
        isAttached = false
    }

    override fun toString(): String = "RuntimeScope($id, ${activity.javaClass.simpleName})"

    private companion object {
        val NEXT_ID = AtomicInteger()
    }
}
