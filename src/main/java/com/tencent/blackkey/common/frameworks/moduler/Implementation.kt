/*
 * Runtime-visible marker annotation for classes; it takes no arguments, so only its presence
 * carries meaning.
 */
package com.tencent.blackkey.common.frameworks.moduler

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Implementation
