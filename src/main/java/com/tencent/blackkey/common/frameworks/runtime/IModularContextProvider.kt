package com.tencent.blackkey.common.frameworks.runtime

/**
 * Implemented by the Application: FrameworkRuntime finds the runtime through it.
 */
interface IModularContextProvider {
    val modularContext: RuntimeContext
}
