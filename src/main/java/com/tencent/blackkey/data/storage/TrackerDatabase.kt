package com.tencent.blackkey.data.storage

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * The app's storage roots: inner storage is the app's files directory, external storage is the
 * folder rootDirName on the shared external storage.
 */
class TrackerDatabase(context: Context, private val rootDirName: String) {

    private val appContext = context.applicationContext ?: context

    fun rootOf(location: StorageLocation): File = when (location) {
        StorageLocation.INNER -> appContext.filesDir
        StorageLocation.EXTERNAL -> File(Environment.getExternalStorageDirectory(), rootDirName)
        StorageLocation.EXTERNAL_OR_INNER ->
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) rootOf(StorageLocation.EXTERNAL)
            else rootOf(StorageLocation.INNER)
    }

    /**
     * The file or folder at path under the root of location; nothing is created.
     */
    fun resolve(location: StorageLocation, path: String): File = File(rootOf(location), path)

    /**
     * The folder at path under the root of location, created when missing.
     */
    fun getFolder(location: StorageLocation, path: String): File = resolve(location, path).apply { mkdirs() }

    fun obtain(location: StorageLocation, name: String): FileStorage = FileStorage(this, location, name)

    fun open(location: StorageLocation, name: String): FileStorage = obtain(location, name)

    /**
     * The FileStorage called name under the root of location.
     */
    operator fun get(location: StorageLocation, name: String): FileStorage = FileStorage(this, location, name)
}
