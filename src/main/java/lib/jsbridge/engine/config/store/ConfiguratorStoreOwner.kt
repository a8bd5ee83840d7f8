package lib.jsbridge.engine.config.store

/**
 * Something that owns a [ConfigStore]: an engine runtime, or an engine using its runtime's.
 */
interface ConfiguratorStoreOwner {
    fun getConfiguratorStore(): ConfigStore?
}
