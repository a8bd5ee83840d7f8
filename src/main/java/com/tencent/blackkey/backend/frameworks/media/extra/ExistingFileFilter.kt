/*
 * Predicate that passes a File only when it exists on disk.
 */
package com.tencent.blackkey.backend.frameworks.media.extra

import io.reactivex.functions.Predicate

import java.io.File

internal object ExistingFileFilter : Predicate<File> {
    override fun test(f: File) = f.exists()
}
