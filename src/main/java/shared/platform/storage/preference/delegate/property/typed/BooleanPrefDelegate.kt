package shared.platform.storage.preference.delegate.property.typed

/** The boolean preference property of the shared preference delegates. */
typealias BooleanPrefDelegate<T> = shared.platform.common.storage.preference.delegate.impl.BooleanPrefDelegate<T>
