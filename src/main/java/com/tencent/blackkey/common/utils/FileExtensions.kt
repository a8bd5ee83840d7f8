package com.tencent.blackkey.common.utils

import java.io.File

/** Makes the file's folders; true when its folder exists afterwards. */
fun File.prepareParent(): Boolean {
    val parent = absoluteFile.parentFile ?: return true
    return parent.isDirectory || parent.mkdirs() || parent.isDirectory
}

/** The bytes of the file, or of every file in the folder. */
fun sizeOf(file: File): Long = FileUtils.getFileSize(file)
