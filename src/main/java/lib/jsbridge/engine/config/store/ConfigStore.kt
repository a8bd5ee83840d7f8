package lib.jsbridge.engine.config.store

/**
 * Holds one configurator of each class for its owner. A configurator class has a constructor
 * taking the store, or none.
 */
class ConfigStore {
    private val configurators = HashMap<Class<*>, Any>()

    @Synchronized
    fun <T> obtain(cls: Class<T>): T {
        val existing = configurators[cls]
        if (existing != null) {
            return cls.cast(existing)
        }
        val created = try {
            cls.getConstructor(ConfigStore::class.java).newInstance(this)
        } catch (e: NoSuchMethodException) {
            cls.newInstance()
        }
        configurators[cls] = created as Any
        return created
    }

    @Synchronized
    fun clear() {
        configurators.clear()
    }
}
