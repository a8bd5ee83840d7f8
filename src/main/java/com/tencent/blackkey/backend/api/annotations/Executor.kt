/*
 * Runtime-retained annotation, allowed only on classes, that tags a class with a method name and a
 * namespace; pluginType defaults to PluginType.SYNC.
 */
package com.tencent.blackkey.backend.api.annotations

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Executor(val method: String,
                          val namespace: String,
                          val pluginType: PluginType = PluginType.SYNC)
