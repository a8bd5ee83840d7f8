package lib.common.toolkit.android.storage.preference.delegate

/** The boolean preference property of the shared preference delegates. */
typealias BooleanPrefDelegate<T> = shared.platform.common.storage.preference.delegate.impl.BooleanPrefDelegate<T>
