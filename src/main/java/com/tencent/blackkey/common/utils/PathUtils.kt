package com.tencent.blackkey.common.utils

import java.io.File

/**
 * Paths as strings.
 */
object PathUtils {
    /**
     * The parts joined with one separator between them.
     */
    @JvmStatic
    fun join(first: String, vararg more: String): String =
            more.fold(first) { acc, part -> if (acc.isEmpty()) part else acc.trimEnd(File.separatorChar) + File.separator + part.trimStart(File.separatorChar) }

    @JvmStatic
    fun combine(dir: String, name: String): String = join(dir, name)
}
