package com.tencent.blackkey.common.utils

import java.io.File
import java.io.IOException

/**
 * File operations on java.io.File that report failure by their result, not by throwing, unless
 * said otherwise.
 */
object FileUtils {
    /**
     * Deletes the file, or the folder with everything in it; true when nothing is left.
     */
    @JvmStatic
    fun delete(file: File?): Boolean = file == null || !file.exists() || file.deleteRecursively()

    @JvmStatic
    fun deleteFile(file: File): Boolean = delete(file)

    /**
     * The folder exists afterwards, or this throws IOException.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun ensureDirectory(dir: File?) {
        if (dir != null && !dir.isDirectory && !dir.mkdirs() && !dir.isDirectory) {
            throw IOException("cannot create directory $dir")
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun ensureParentDir(file: File) = ensureDirectory(file.absoluteFile.parentFile)

    /**
     * Creates the file and its folders when missing; true when it exists afterwards.
     */
    @JvmStatic
    fun createFile(file: File): Boolean = try {
        ensureParentDir(file)
        file.exists() || file.createNewFile()
    } catch (e: IOException) {
        false
    }

    /**
     * An empty file at the path, with its folders; a file that was there is replaced. Throws
     * IOException when that fails.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun prepareFile(file: File) {
        ensureParentDir(file)
        if (file.exists() && !delete(file)) {
            throw IOException("cannot delete $file")
        }
        if (!file.createNewFile()) {
            throw IOException("cannot create $file")
        }
    }

    /**
     * The size of the file, or of everything in the folder.
     */
    @JvmStatic
    fun getFileSize(file: File): Long = if (file.isDirectory) file.walkTopDown().filter { it.isFile }.sumOf { it.length() } else file.length()

    @JvmStatic
    fun rename(from: File, to: File): Boolean {
        if (!from.exists()) {
            return false
        }
        to.absoluteFile.parentFile?.mkdirs()
        if (to.exists() && !delete(to)) {
            return false
        }
        return from.renameTo(to)
    }

    /**
     * Moves the file, copying it where a rename is not possible (e.g. across file systems).
     */
    @JvmStatic
    fun move(from: File, to: File): Boolean {
        if (rename(from, to)) {
            return true
        }
        return try {
            from.copyTo(to, overwrite = true)
            from.delete()
            true
        } catch (e: IOException) {
            false
        }
    }
}
