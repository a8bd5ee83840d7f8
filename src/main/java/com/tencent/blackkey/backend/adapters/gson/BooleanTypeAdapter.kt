/*
 * Writes true as 1 and false or null as 0; on reading, JSON null becomes false and only the number
 * 1 is true, so 2 reads as false.
 */
package com.tencent.blackkey.backend.adapters.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class BooleanTypeAdapter : TypeAdapter<Boolean>() {
    override fun write(out: JsonWriter, value: Boolean?) {
        out.value(if (value == true) 1 else 0)
    }

    override fun read(reader: JsonReader): Boolean {
        return if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            false
        } else {
            reader.nextInt() == 1
        }
    }
}
