package lib.jsbridge.engine.config.store

/**
 * Hands out the configurators kept in an owner's store.
 */
class ConfiguratorProvider private constructor(private val owner: ConfiguratorStoreOwner) {

    /**
     * @throws IllegalStateException when the owner has no store
     */
    operator fun <T> get(cls: Class<T>): T {
        val store = owner.getConfiguratorStore() ?: throw IllegalStateException("no config store in $owner")
        return store.obtain(cls)
    }

    companion object {
        @JvmStatic
        fun create(owner: ConfiguratorStoreOwner) = ConfiguratorProvider(owner)
    }
}
