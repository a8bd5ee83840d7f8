package com.tencent.jsengine.core

import android.view.View
import com.tencent.jsengine.runtime.BaseEngineRuntime
import lib.jsbridge.engine.util.Logger

/**
 * Builds parsers through their constructor taking the engine runtime.
 */
object ParserFactory {
    private const val TAG = "ParserFactory"

    /**
     * Null, with an error line, when [clazz] has no such constructor or it throws.
     */
    @JvmStatic
    fun create(
        name: String,
        engineRuntime: BaseEngineRuntime<out View>,
        clazz: Class<out BaseBridgeParser>
    ): BaseBridgeParser? {
        return try {
            clazz.getConstructor(BaseEngineRuntime::class.java).newInstance(engineRuntime)
        } catch (e: Exception) {
            Logger.error(TAG, "[create] can't build $name from $clazz: $e")
            null
        }
    }
}
