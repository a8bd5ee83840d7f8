/*
 * Reads and writes Longs leniently: a null value writes 0, and reading JSON null, an empty string
 * or unparsable text all return 0.
 */
package com.tencent.blackkey.backend.adapters.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.tencent.blackkey.component.logger.L

class LongTypeAdapter : TypeAdapter<Long>() {
    private val TAG = "LongTypeAdapter"

    override fun write(out: JsonWriter, value: Long?) {
        if (value == null) {
            out.value(0L)
        } else {
            out.value(value)
        }
    }

    override fun read(reader: JsonReader): Long {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return 0L
        }
        try {
            // nextString accepts numeric tokens too, so 42 and "42" both read as 42L.
            val value = reader.nextString()
            return if ("" == value) {
                0L
            } else {
                value.toLong()
            }
        } catch (e: NumberFormatException) {
            // Unlike the Int adapter, a bad number is only logged, and control falls through to
            // return 0.
            L.error(TAG, e, "failed to read long!")
        }

        return 0L
    }
}
