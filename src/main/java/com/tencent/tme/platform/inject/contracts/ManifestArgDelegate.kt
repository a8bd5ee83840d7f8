/*
 * Property delegates that read an entry from the application's manifest meta-data and turn its
 * string form into a typed value. ManifestArgDelegate does the lookup and passes the resolved
 * string to a per-type converter. The manifestArg factories choose the Boolean, Int, Long, Float
 * or String subclass from the reified type.
 */
package com.tencent.tme.platform.inject.contracts

import android.content.Context
import kotlin.reflect.KProperty

abstract class ManifestArgDelegate<T> constructor(
    private val context: () -> Context,
    private val get: (String) -> T,
) {
    /**
     * The meta-data key is the name that the property's ManifestArg annotation gives, else the
     * property's own name (the properties marked @Arg).
     */
    operator fun getValue(thisRef: Any, property: KProperty<*>): T {
        val manifestArg = property.annotations.filterIsInstance(ManifestArg::class.java).firstOrNull()
        // A missing or empty entry falls back to the annotation's defaultValue, then to an empty
        // string, so get always receives a string. For example, an absent key on an unannotated
        // property resolves to an empty string, which the numeric delegates turn into zero and the
        // Boolean delegate turns into false.
        val va =
            context().metadata.get(manifestArg?.name ?: property.name)?.toString()?.takeIf { it.isNotEmpty() }
                ?: manifestArg?.defaultValue ?: ""
        return get(va)
    }
}

inline fun <reified T> Context.manifestArg() = when {
    // The checks run in this order; a type that matches none of them throws when the delegate is
    // created, not when it is read.
    T::class.java.isAssignableFrom(java.lang.Boolean::class.java) -> ManifestArgBooleanDelegate { this }
    T::class.java.isAssignableFrom(java.lang.Integer::class.java) -> ManifestArgIntDelegate { this }
    T::class.java.isAssignableFrom(java.lang.Long::class.java) -> ManifestArgLongDelegate { this }
    T::class.java.isAssignableFrom(java.lang.Float::class.java) -> ManifestArgFloatDelegate { this }
    T::class.java.isAssignableFrom(java.lang.String::class.java) -> ManifestArgStringDelegate { this }
    else -> throw IllegalArgumentException("unsupported type: ${T::class.java}")
} as ManifestArgDelegate<T>

inline fun <reified T> manifestArg(noinline context: () -> Context) = when {
    T::class.java.isAssignableFrom(java.lang.Boolean::class.java) -> ManifestArgBooleanDelegate(context)
    T::class.java.isAssignableFrom(java.lang.Integer::class.java) -> ManifestArgIntDelegate(context)
    T::class.java.isAssignableFrom(java.lang.Long::class.java) -> ManifestArgLongDelegate(context)
    T::class.java.isAssignableFrom(java.lang.Float::class.java) -> ManifestArgFloatDelegate(context)
    T::class.java.isAssignableFrom(java.lang.String::class.java) -> ManifestArgStringDelegate(context)
    else -> throw IllegalArgumentException("unsupported type: ${T::class.java}")
} as ManifestArgDelegate<T>
