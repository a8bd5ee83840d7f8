package com.tencent.jsengine.core

import android.view.View
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The engines alive in the process, from construction to onDestroy.
 */
object BridgeEngineRegistry {
    private val engines = CopyOnWriteArrayList<BridgeEngine>()

    @JvmStatic
    fun register(engine: BridgeEngine) {
        engines.addIfAbsent(engine)
    }

    @JvmStatic
    fun unregister(engine: BridgeEngine) {
        engines.remove(engine)
    }

    /** The engine bound to [view], or null. */
    @JvmStatic
    fun find(view: View): BridgeEngine? = engines.firstOrNull { it.engineRuntime.view === view }
}
