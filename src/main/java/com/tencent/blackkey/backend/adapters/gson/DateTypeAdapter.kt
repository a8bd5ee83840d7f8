/*
 * Parses a JSON string into a Date with the given DateFormat.
 */
package com.tencent.blackkey.backend.adapters.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.text.DateFormat
import java.util.Date

class DateTypeAdapter(private val df: DateFormat) : JsonDeserializer<Date> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Date {
        return try {
            Date(df.parse(json?.asString).time)
        } catch (e: Exception) {
            // Any failure, whether null input, a non-string element or unparsable text, returns
            // the epoch Date(0) instead of throwing.
            Date(0)
        }
    }
}
