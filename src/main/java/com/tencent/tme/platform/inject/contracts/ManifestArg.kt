/*
 * Annotation on fields or properties naming a manifest meta-data key, with its type, default and
 * description.
 */
package com.tencent.tme.platform.inject.contracts

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Target

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
annotation class ManifestArg(
    val name: String,
    val type: ManifestArgType,
    val defaultValue: String = "",
    val description: String,
    val value: String = ""
)
