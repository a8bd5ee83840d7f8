/*
 * Runtime retention keeps this marker visible to reflection on annotated classes.
 */
package com.tencent.blackkey.backend.adapters.gson

@Retention(AnnotationRetention.RUNTIME)
annotation class GsonEntity
