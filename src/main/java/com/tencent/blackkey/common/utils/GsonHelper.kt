package com.tencent.blackkey.common.utils

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * The app's Gson (set up by GsonConfigurator) and builders of request JSON objects.
 */
class GsonHelper {

    /**
     * Builds a JSON object from put calls; build returns null when nothing was put.
     */
    open class JsonObjectBuilder {
        private val json = JsonObject()

        fun put(key: String, value: Any?) {
            json.add(key, toJsonElement(value))
        }

        fun addParam(key: String, value: Any?) = put(key, value)

        fun array(vararg values: Any?): JsonArray = JsonArray().apply { values.forEach { add(toJsonElement(it)) } }

        protected fun result(): JsonObject? = json.takeIf { it.size() > 0 }
    }

    object Json {
        class Builder : JsonObjectBuilder() {
            fun build(block: (Builder) -> Unit): JsonObject? {
                block(this)
                return result()
            }
        }
    }

    companion object {
        class JsonBuilder : JsonObjectBuilder() {
            fun build(block: JsonBuilder.() -> Unit): JsonObject? {
                block()
                return result()
            }
        }

        @Volatile
        private var instance: Gson = Gson()

        @JvmStatic
        fun gson(): Gson = instance

        @JvmStatic
        fun getGson(): Gson = instance

        /**
         * Replaces the app's Gson (GsonConfigurator does, with the app's type adapters).
         */
        @JvmStatic
        fun setGson(gson: Gson) {
            instance = gson
        }

        @JvmStatic
        fun toJson(value: Any?): String = instance.toJson(value)

        @JvmStatic
        fun <T> fromJson(json: JsonElement, clazz: Class<T>): T = instance.fromJson(json, clazz)

        @JvmStatic
        fun <T> fromJson(json: String, clazz: Class<T>): T = instance.fromJson(json, clazz)

        /**
         * A value as JSON: JSON stays, primitives, collections, arrays and maps are converted, and
         * any other object goes through Gson.
         */
        @JvmStatic
        fun toJsonElement(value: Any?): JsonElement = when (value) {
            null -> JsonNull.INSTANCE
            is JsonElement -> value
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            is Char -> JsonPrimitive(value)
            is String -> JsonPrimitive(value)
            is Map<*, *> -> JsonObject().apply { value.forEach { (k, v) -> add(k.toString(), toJsonElement(v)) } }
            is Iterable<*> -> JsonArray().apply { value.forEach { add(toJsonElement(it)) } }
            is Array<*> -> JsonArray().apply { value.forEach { add(toJsonElement(it)) } }
            is IntArray -> toJsonElement(value.toList())
            is LongArray -> toJsonElement(value.toList())
            else -> instance.toJsonTree(value)
        }
    }
}
