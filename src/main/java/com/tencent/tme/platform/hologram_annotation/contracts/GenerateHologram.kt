/*
 * Source-only annotation holding a dep string; it is dropped before compiled bytecode.
 */
package com.tencent.tme.platform.hologram_annotation.contracts

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class GenerateHologram(
    val dep: String
)
