/*
 * Abstract base holding a RuntimeContext and an IManager class, whose subclasses produce an
 * IManager asynchronously as a Single.
 */
package com.tencent.blackkey.common.frameworks.runtime

import com.tencent.blackkey.common.frameworks.moduler.IManager

import io.reactivex.Single

abstract class Connector(
    val context: RuntimeContext,
    val instantiationClass: Class<IManager>
) {
    abstract fun createConnection(): Single<IManager>
}
