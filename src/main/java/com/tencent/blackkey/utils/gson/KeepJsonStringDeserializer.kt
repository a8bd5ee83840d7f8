package com.tencent.blackkey.utils.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Keeps the raw JSON text of the element as the string value.
 */
class KeepJsonStringDeserializer : JsonDeserializer<String> {

    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): String {
        // The element is re-serialized whole. An object {"a":1} yields the text {"a":1}, and a
        // JSON string "x" keeps its quotes.
        return json.toString()
    }
}
