package lib.cyclone.core.config.hook

/**
 * Switches of the request layer.
 */
interface NetworkFlagProvider {
    fun isHttpsEnabled(): Boolean
}
