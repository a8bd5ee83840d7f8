package lib.common.portal

/**
 * Holds the app's portal configuration once PortalLauncher has built it.
 */
object PortalManager {
    private const val TAG = "PortalManager"

    @Volatile
    private var logger: PortalLogger? = null

    @Volatile
    var config: PortalConfig? = null
        private set

    @JvmStatic
    fun setLogger(logger: PortalLogger) {
        this.logger = logger
    }

    /**
     * A second init replaces the first configuration.
     */
    @JvmStatic
    fun init(config: PortalConfig) {
        if (this.config != null) {
            logger?.e(TAG, "init: replacing the configuration of ${this.config?.appName}")
        }
        this.config = config
        logger?.i(TAG, "init: ${config.appName}, portals ${config.portals.joinToString { it.name }}")
    }

}
