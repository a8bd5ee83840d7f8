package com.tencent.blackkey.backend.frameworks.media.extra

import h.b.l0.k_2

import java.io.File

internal object ExistingFileFilter : k_2<File> {
    /**
     * Passes only files that exist, so a missing save file skips the read step.
     */
    override fun test(f: File) = f.exists()
}
