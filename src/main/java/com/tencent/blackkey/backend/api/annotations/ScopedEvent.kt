/*
 * Runtime-retained annotation, allowed only on classes, that tags a class with one event name
 * readable by reflection.
 */
package com.tencent.blackkey.backend.api.annotations

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ScopedEvent(val event: String)
