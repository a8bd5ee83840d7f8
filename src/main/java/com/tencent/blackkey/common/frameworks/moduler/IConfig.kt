/*
 * Declares a single callback that receives the RuntimeContext.
 */
package com.tencent.blackkey.common.frameworks.moduler

import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext

interface IConfig {
    fun onCreated(context: RuntimeContext)
}
