/*
 * Annotation holding an integer id, readable at runtime.
 */
package com.tencent.blackkey.backend.usecases.statistics.path

@Retention(AnnotationRetention.RUNTIME)
annotation class PathNodeProvider(
    val id: Int
)
