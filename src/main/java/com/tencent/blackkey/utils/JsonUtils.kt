/*
 * Reads typed values from Gson objects so that a null object or key, a missing key, JSON null or
 * an element of the wrong kind gives the default (or null) rather than a throw. Scalar readers
 * pass through primitive, which admits only JSON primitives, and then catch conversion failures;
 * object and array readers check the element kind.
 */
package com.tencent.blackkey.utils

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Reads values out of Gson trees without throwing: a missing key or a value of another type gives
 * the default.
 */
object JsonUtils {
    private val gson = Gson()
    private val parser = JsonParser()

    @JvmStatic
    fun get(): Gson = gson

    @JvmStatic
    fun parser(): JsonParser = parser

    private fun primitive(obj: JsonObject?, key: String?): JsonElement? {
        val e = if (obj == null || key == null) null else obj.get(key)
        return if (e != null && e.isJsonPrimitive) e else null
    }

    /**
     * Strings that parse still count: {"n":"12"} gives 12, while {"n":"x"} or {"n":[1]} gives
     * default.
     */
    @JvmStatic
    fun getInt(obj: JsonObject?, key: String?, default: Int): Int =
        primitive(obj, key)?.let { runCatching { it.asInt }.getOrNull() } ?: default

    @JvmStatic
    fun getObject(obj: JsonObject?, key: String?): JsonObject? {
        val e = if (obj == null || key == null) null else obj.get(key)
        return if (e != null && e.isJsonObject) e.asJsonObject else null
    }

    @JvmStatic
    @JvmOverloads
    fun optInt(obj: JsonObject?, key: String, default: Int = 0): Int = getInt(obj, key, default)

    @JvmStatic
    @JvmOverloads
    fun optLong(obj: JsonObject?, key: String, default: Long = 0L): Long =
        primitive(obj, key)?.let { runCatching { it.asLong }.getOrNull() } ?: default

    /**
     * A number comes back as its text, so {"n":12} gives "12".
     */
    @JvmStatic
    @JvmOverloads
    fun optString(obj: JsonObject?, key: String, default: String = ""): String =
        primitive(obj, key)?.let { runCatching { it.asString }.getOrNull() } ?: default

    @JvmStatic
    fun optJsonArray(obj: JsonObject?, key: String): JsonArray? {
        val e = obj?.get(key)
        return if (e != null && e.isJsonArray) e.asJsonArray else null
    }
}
