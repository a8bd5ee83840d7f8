/*
 * Copies the content behind a content Uri into a new .jpg file, named by the current time in
 * milliseconds, under the app's external "image" files directory. It returns that file, or null if
 * the input stream cannot be opened or any step throws.
 */
package com.bilibili.boxing.utils

import android.content.Context
import android.net.Uri

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * other actions for media resources, such as image.
 */
object Utils {
    fun saveMediaImageFile(context: Context, uri: Uri): File? {
        val dirFile = context.applicationContext.getExternalFilesDir("image")
        if (dirFile != null && !dirFile.exists()) {
            dirFile.mkdir()
        }
        return try {
            // If getExternalFilesDir returned null, this !! throws, and the catch below turns that
            // into a null result.
            val file = File(dirFile!!.absolutePath + File.separator + System.currentTimeMillis() + ".jpg")
            val inStream: InputStream = context.applicationContext.contentResolver.openInputStream(uri) ?: return null
            inStream.use {
                val fs = FileOutputStream(file)
                fs.use {
                    val buffer = ByteArray(1024)
                    var byteread = 0
                    // Streams the input in 1024-byte chunks until read signals end of stream with
                    // -1.
                    while (inStream.read(buffer).also { byteread = it } != -1) {
                        fs.write(buffer, 0, byteread)
                    }
                    inStream.close()
                    fs.flush()
                    fs.close()
                }
            }
            file
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
