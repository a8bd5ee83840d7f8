package com.tencent.tme.platform.inject.contracts

/**
 * Marks a property whose value is read from the manifest's meta-data through a ManifestArg
 * delegate.
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class Arg
