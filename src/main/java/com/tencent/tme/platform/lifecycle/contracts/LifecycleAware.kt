package com.tencent.tme.platform.lifecycle.contracts

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.CLASS
import kotlin.reflect.KClass

/**
 *  event 是指在发布哪个生命周期事件给这个 Klass 实例
 */
@Target(CLASS)
@Retention(RUNTIME)
annotation class LifecycleAware(val event: KClass<out LifecycleEvent> = DefaultLifecycleEvent::class,
                                vararg val dependencies: KClass<out ILifecycleAware>)
