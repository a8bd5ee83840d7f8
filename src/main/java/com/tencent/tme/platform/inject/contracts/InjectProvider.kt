/*
 * Contract that maps a requested injectable type to a list of its implementations.
 */
package com.tencent.tme.platform.inject.contracts

interface InjectProvider {
    fun <T : IInject> getInjector(injector: Class<T>): List<T>
}
