package com.tencent.blackkey.frontend.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * The memory the bitmap's pixels take, in bytes.
 */
fun byteSize(bitmap: Bitmap): Int = bitmap.byteCount

/**
 * A copy of the bitmap whose JPEG takes at most [maxBytes]: the quality goes down from [quality] in
 * steps of 10 to 10, then the picture is made smaller by a fifth at a time.
 */
fun compress(bitmap: Bitmap, maxBytes: Int, quality: Int): Bitmap {
    var current = bitmap
    var q = quality
    while (true) {
        val out = ByteArrayOutputStream()
        current.compress(Bitmap.CompressFormat.JPEG, q, out)
        if (out.size() <= maxBytes || (current.width <= 1 && current.height <= 1)) {
            return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size())
        }
        if (q > 10) {
            q = maxOf(10, q - 10)
        } else {
            current = Bitmap.createScaledBitmap(current, maxOf(1, current.width * 4 / 5), maxOf(1, current.height * 4 / 5), true)
        }
    }
}

/**
 * Writes the bitmap to the file as a JPEG of full quality.
 */
fun saveToFile(bitmap: Bitmap, file: File) {
    FileOutputStream(file).buffered().use {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
    }
}
