package lib.cyclone.core

import lib.cyclone.core.adapter.CycloneAdapter
import lib.cyclone.core.config.CgiSettings
import lib.cyclone.core.config.CycloneConfig
import lib.cyclone.core.config.CycloneSettings
import lib.cyclone.core.config.CycloneUserProvider
import lib.cyclone.core.config.hook.CycloneRequestHook
import lib.cyclone.core.config.hook.NetworkFlagProvider

/**
 * The settings of the request layer, set up once at start (the network bootstrap and initiators)
 * and read by the sender for every request.
 */
class CycloneBuilder {
    @Volatile
    var config: CycloneConfig? = null
        private set

    @Volatile
    var userProvider: CycloneUserProvider? = null
        private set

    /**
     * Until the platform installs its hook, the default one only fills what its defaults fill.
     */
    @Volatile
    var requestHook: CycloneRequestHook = object : CycloneRequestHook {}

    @Volatile
    var flags: NetworkFlagProvider? = null

    val adapter = CycloneAdapter()

    /**
     * The WNS channel, as its initiator set it up.
     */
    val wnsClient
        get() = adapter.wns

    fun setConfig(config: CycloneConfig) {
        this.config = config
    }

    fun setUserProvider(provider: CycloneUserProvider) {
        this.userProvider = provider
    }

    /**
     * Brings the common parameters up to date through the request hook, if it is enabled.
     */
    fun beforeRequest() {
        val hook = requestHook
        if (!hook.isEnabled()) {
            return
        }
        hook.fillDeviceParams()
        hook.fillLoginParams()
        hook.fillNetworkParams()
        hook.fillUidParam()
    }

    /**
     * False only when flags turn HTTPS off.
     */
    fun isHttpsEnabled(): Boolean = flags?.isHttpsEnabled() ?: true

    companion object {
        @JvmField
        val shared = CycloneBuilder()

        @JvmField
        val cgi = CgiSettings()

        @JvmField
        val settings = CycloneSettings()
    }
}
