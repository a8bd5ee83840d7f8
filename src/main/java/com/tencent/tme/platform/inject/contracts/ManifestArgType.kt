/*
 * Value types that a ManifestArg annotation can declare for its key.
 */
package com.tencent.tme.platform.inject.contracts

enum class ManifestArgType { String, Long, Int, Float, Boolean }
