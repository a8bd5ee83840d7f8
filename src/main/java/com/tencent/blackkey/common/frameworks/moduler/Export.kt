/*
 * Runtime-visible class annotation carrying a config class, defaulting to None::class, and an
 * injects class array that defaults to empty.
 */
package com.tencent.blackkey.common.frameworks.moduler

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target
import kotlin.reflect.KClass

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Export(val config: KClass<*> = None::class, val injects: Array<KClass<*>> = [])
