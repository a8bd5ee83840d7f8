/*
 * Marker annotation for classes, files, functions, property accessors, constructors and fields;
 * BINARY retention keeps it in compiled class files but leaves it invisible to runtime reflection.
 */
package com.tencent.blackkey.common.frameworks.moduler

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * 不需要混淆的类、字段、函数、属性，请使用该注解
 */
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FILE,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.CONSTRUCTOR,
    AnnotationTarget.FIELD
)
@Retention(AnnotationRetention.BINARY)
annotation class NotProguard
