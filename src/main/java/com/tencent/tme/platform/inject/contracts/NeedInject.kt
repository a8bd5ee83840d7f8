/*
 * Marker annotation with no members, kept at runtime for reflection.
 */
package com.tencent.tme.platform.inject.contracts

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.RUNTIME)
annotation class NeedInject
