package com.tencent.blackkey.common.utils

import java.io.File

/**
 * Creates the folder that is to hold this file.
 */
fun File.prepareParent() {
    parentFile?.mkdirs()
}

/**
 * The bytes taken by the file, or by everything in the folder; 0 when it doesn't exist.
 */
fun sizeOf(file: File): Long = file.walkBottomUp().filter { it.isFile }.sumOf { it.length() }
