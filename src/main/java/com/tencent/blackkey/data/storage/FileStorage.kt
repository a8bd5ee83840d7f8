package com.tencent.blackkey.data.storage

import java.io.File

/**
 * One named folder of the app's storage; the folder is created when first asked for.
 */
class FileStorage(
        private val database: TrackerDatabase,
        private val location: StorageLocation,
        private val name: String
) {
    val dir: File
        get() = database.getFolder(location, name)

    fun rootDir(): File = dir

    fun getRootDir(): File = dir

    fun rootPath(): String = dir.path

    fun getRootPath(): String = dir.path

    fun getDirPath(): String = dir.path

    fun getPath(): String = dir.path

    /**
     * The file at the relative path inside this folder; its parent folders are created.
     */
    fun fileFor(path: String): File = File(dir, path).apply { parentFile?.mkdirs() }

    fun file(path: String): File = fileFor(path)

    fun getFile(path: String): File = fileFor(path)
}
