package com.tencent.tme.platform.lifecycle.contracts

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.CLASS
import kotlin.reflect.KClass

/**
 * Orders the annotated class after the given lifecycle event.
 */
@Target(CLASS)
@Retention(RUNTIME)
annotation class LifecycleOrder(val after: KClass<out LifecycleEvent>)
