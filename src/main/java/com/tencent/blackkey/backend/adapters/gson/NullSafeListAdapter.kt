/*
 * Supplies a TypeAdapterFactory that wraps Gson's collection adapter in NullSafeListAdapter. On
 * the first create call it reads the Gson instance's private ConstructorConstructor and builds one
 * CollectionTypeAdapterFactory, stored in the companion and reused for every later call, even from
 * other Gson instances. The factory takes effect only once registered with a GsonBuilder.
 */
package com.tencent.blackkey.backend.adapters.gson

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.bind.CollectionTypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Field

/**
 * Wraps Gson's collection adapter so that a JSON `null` reads as an empty list
 * and a `null` value is written as an empty array.
 */
class NullSafeListAdapter(private val impl: TypeAdapter<Any?>) : TypeAdapter<Any?>() {

    override fun write(out: JsonWriter, value: Any?) {
        if (value == null) {
            // An empty array is written instead of JSON null, so readers of this output see [] for
            // a null collection.
            out.beginArray()
            out.endArray()
        } else {
            impl.write(out, value)
        }
    }

    override fun read(reader: JsonReader): Any? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            // Returns an empty collection of the type the field declares.
            return impl.fromJson("[]")
        }
        return impl.read(reader)
    }

    companion object {

        // Gson's private ConstructorConstructor field, read reflectively
        private val constructorConstructorField =
                Gson::class.java.getDeclaredField("c").apply { isAccessible = true }

        private var collectionFactory: CollectionTypeAdapterFactory? = null

        private val lock = Object()

        val factory = object : TypeAdapterFactory {
            override fun <T : Any?> create(gson: Gson, typeToken: TypeToken<T>): TypeAdapter<T>? {
                // The lock makes concurrent first calls build only one
                // CollectionTypeAdapterFactory.
                synchronized(lock) {
                    if (collectionFactory == null) {
                        val constructorConstructor = constructorConstructorField.get(gson) as ConstructorConstructor
                        collectionFactory = CollectionTypeAdapterFactory(constructorConstructor)
                    }
                }
                @Suppress("UNCHECKED_CAST")
                return (collectionFactory!!.create(gson, typeToken) as? TypeAdapter<Any?>)?.run {
                    NullSafeListAdapter(this) as TypeAdapter<T>
                }
            }
        }
    }
}
