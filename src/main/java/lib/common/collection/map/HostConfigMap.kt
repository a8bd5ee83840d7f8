package lib.common.collection.map

/** The hosts of the network settings, each with its configuration. */
typealias HostConfigMap<K, V> = java.util.HashMap<K, V>
