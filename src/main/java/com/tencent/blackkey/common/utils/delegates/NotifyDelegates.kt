package com.tencent.blackkey.common.utils.delegates

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** Properties whose writes every thread sees at once. */
object NotifyDelegates {
    /** A property that starts null and is read and written from any thread. */
    fun <T> create(): ReadWriteProperty<Any?, T?> = object : ReadWriteProperty<Any?, T?> {
        @Volatile
        private var value: T? = null

        override fun getValue(thisRef: Any?, property: KProperty<*>): T? = value

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            this.value = value
        }
    }
}
