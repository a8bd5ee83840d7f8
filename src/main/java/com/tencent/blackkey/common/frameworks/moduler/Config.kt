/*
 * Runtime-visible class annotation holding one class reference, which falls back to None::class
 * when no value is given.
 */
package com.tencent.blackkey.common.frameworks.moduler

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target
import kotlin.reflect.KClass

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Config(val value: KClass<*> = None::class)
