package com.tencent.blackkey.common.utils

import android.os.Parcel
import java.io.InputStream
import java.io.OutputStream

/**
 * Moves a Parcel's bytes to and from a stream, so parcels can be kept in files.
 */
object ParcelStreams {
    /**
     * Reads the whole stream into a Parcel, positioned at its start, hands it to the block and
     * recycles it afterwards. The stream is closed.
     */
    @JvmStatic
    fun <R> read(input: InputStream, block: (Parcel) -> R): R {
        val bytes = input.use { it.readBytes() }
        val p = Parcel.obtain()
        try {
            p.unmarshall(bytes, 0, bytes.size)
            p.setDataPosition(0)
            return block(p)
        } finally {
            p.recycle()
        }
    }

    /**
     * Writes all of the Parcel's data to the stream; the Parcel stays with the caller.
     */
    @JvmStatic
    fun write(p: Parcel, output: OutputStream) {
        output.write(p.marshall())
        output.flush()
    }
}
