/*
 * Reads and writes Ints leniently: a null value writes 0, and JSON null or an empty string reads
 * as 0, while unparsable text becomes a JsonSyntaxException.
 */
package com.tencent.blackkey.backend.adapters.gson

import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class IntegerTypeAdapter : TypeAdapter<Int>() {
    override fun write(out: JsonWriter, value: Int?) {
        if (value == null) {
            out.value(0L)
        } else {
            out.value(value)
        }
    }

    override fun read(reader: JsonReader): Int {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return 0
        }
        try {
            // nextString also accepts numeric tokens, so both 5 and "5" read as 5, but "5.0" fails
            // toInt and is rethrown.
            val value = reader.nextString()
            return if ("" == value) {
                0
            } else {
                value.toInt()
            }
        } catch (e: NumberFormatException) {
            throw JsonSyntaxException(e)
        }
    }
}
