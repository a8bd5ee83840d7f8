/*
 * PrefDelegate does the key lookup, the default and the removal on null; each subclass supplies
 * only the typed get and put calls for String, Long or Boolean. The context lambda is called on
 * every read and write, so the preferences are looked up at each access, not when the delegate is
 * built.
 */
package shared.platform.common.storage.preference.delegate.impl

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the SharedPreferences file prefName under key (the property's name when key
 * is null); reading an absent value gives defaultValue, writing null removes it.
 */
abstract class PrefDelegate<T>(
        private val context: () -> Context,
        private val prefName: String,
        private val defaultValue: T,
        private val key: String?
) : ReadWriteProperty<Any?, T> {

    private fun prefs(): SharedPreferences = context().getSharedPreferences(prefName, Context.MODE_PRIVATE)

    protected abstract fun read(prefs: SharedPreferences, key: String): T

    protected abstract fun write(editor: SharedPreferences.Editor, key: String, value: T & Any)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val prefs = prefs()
        val name = key ?: property.name
        // contains is checked first because the subclasses' fallbacks (null, 0 and false) are not
        // defaultValue: a Long delegate with default 5 reads 5 for an absent key, not 0.
        return if (prefs.contains(name)) read(prefs, name) else defaultValue
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val name = key ?: property.name
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs().edit().apply { if (value == null) remove(name) else write(this, name, value) }.apply()
    }
}

class PrefStringDelegate<T : String?>(context: () -> Context, prefName: String, defaultValue: T, key: String?) :
        PrefDelegate<T>(context, prefName, defaultValue, key) {
    @Suppress("UNCHECKED_CAST")
    override fun read(prefs: SharedPreferences, key: String): T = prefs.getString(key, null) as T

    override fun write(editor: SharedPreferences.Editor, key: String, value: T & Any) {
        editor.putString(key, value)
    }
}

class LongPrefDelegate<T : Long?>(context: () -> Context, prefName: String, defaultValue: T, key: String?) :
        PrefDelegate<T>(context, prefName, defaultValue, key) {
    /**
     * The 0L fallback is never returned, since getValue reads only keys that exist.
     */
    @Suppress("UNCHECKED_CAST")
    override fun read(prefs: SharedPreferences, key: String): T = prefs.getLong(key, 0L) as T

    override fun write(editor: SharedPreferences.Editor, key: String, value: T & Any) {
        editor.putLong(key, value)
    }
}

class BooleanPrefDelegate<T : Boolean?>(context: () -> Context, prefName: String, defaultValue: T, key: String?) :
        PrefDelegate<T>(context, prefName, defaultValue, key) {
    @Suppress("UNCHECKED_CAST")
    override fun read(prefs: SharedPreferences, key: String): T = prefs.getBoolean(key, false) as T

    override fun write(editor: SharedPreferences.Editor, key: String, value: T & Any) {
        editor.putBoolean(key, value)
    }
}
