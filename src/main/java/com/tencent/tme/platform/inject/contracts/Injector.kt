/*
 * Marker annotation for implementations, with an optional string value.
 */
package com.tencent.tme.platform.inject.contracts

annotation class Injector(
    val value: String = ""
)
