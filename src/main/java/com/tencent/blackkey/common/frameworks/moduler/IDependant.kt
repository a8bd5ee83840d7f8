/*
 * Exposes one method returning an array of Class objects bounded by IManager.
 */
package com.tencent.blackkey.common.frameworks.moduler

/**
 * 记录当前的Manager依赖其他的哪些Manager。
 */
interface IDependant {
    fun getDependsOn(): Array<Class<out IManager>>
}
