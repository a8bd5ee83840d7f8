package com.tencent.blackkey.common.utils

import java.io.File

/** Folders as a whole. */
object DirectoryUtils {
    /** The bytes of every file in the folder (or of the file). */
    @JvmStatic
    fun getSize(dir: File): Long = FileUtils.getFileSize(dir)
}
