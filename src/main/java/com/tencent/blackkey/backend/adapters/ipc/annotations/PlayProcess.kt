/*
 * Marker annotation with no members, kept at runtime so reflection can read it.
 */
package com.tencent.blackkey.backend.adapters.ipc.annotations

@Retention(AnnotationRetention.RUNTIME)
annotation class PlayProcess
