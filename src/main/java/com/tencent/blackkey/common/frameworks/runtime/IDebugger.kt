package com.tencent.blackkey.common.frameworks.runtime

/**
 * Receives debug events of the runtime.
 */
interface IDebugger {
    fun onEvent(ev: Any)
}
