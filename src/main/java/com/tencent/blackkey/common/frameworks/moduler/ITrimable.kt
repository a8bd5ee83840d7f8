/*
 * Declares one callback that receives an integer trim level.
 */
package com.tencent.blackkey.common.frameworks.moduler

interface ITrimable {
    fun onTrimMemory(level: Int)
}
