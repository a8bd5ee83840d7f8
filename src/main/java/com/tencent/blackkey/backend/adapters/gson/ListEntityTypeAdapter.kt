/*
 * Builds a ListEntity from an object holding total, list and title, deserializing each list item
 * through the context as the declared element type; JSON null, or a missing total or list, gives
 * an empty entity with total 0 and an empty title.
 */
package com.tencent.blackkey.backend.adapters.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ListEntityTypeAdapter : JsonDeserializer<ListEntity<*>> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext):
            ListEntity<*> {
        val default = ListEntity<Any?>(0, emptyList(), "")
        if (json.isJsonNull) {
            return default
        }
        val jsonObj = json.asJsonObject
        val total = jsonObj.get("total")?.asInt ?: return default
        val title = jsonObj.get("title")?.asString ?: ""
        // typeOfT must be parameterized, such as ListEntity<String>; a raw type makes this cast
        // throw.
        val elementType = (typeOfT as ParameterizedType).actualTypeArguments[0]
        val list = jsonObj.get("list")?.asJsonArray?.map {
            context.deserialize<Any?>(it, elementType)
        } ?: return default
        return ListEntity(total, list, title)
    }
}
