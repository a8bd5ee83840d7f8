/*
 * Runtime-visible class annotation whose two required arguments, configMappingClassName and
 * managerMappingClassName, are plain strings rather than class references.
 */
package com.tencent.blackkey.common.frameworks.moduler

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class GenerateFactory(val configMappingClassName: String, val managerMappingClassName: String)
