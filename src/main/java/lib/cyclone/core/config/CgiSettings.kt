package lib.cyclone.core.config

import com.tencent.qqmusiccommon.appconfig.CgiConfig
import sdk.cgi.base.config.Configs
import sdk.cgi.base.host.HostConfig

/**
 * The CGI endpoints of the request layer: the main and backup module CGI, whether plain HTTP is
 * forced, and the swappable hosts (by the host that they stand for), which the host types of the
 * debug settings choose from (see CgiUtil).
 */
class CgiSettings {
    /**
     * Sends module requests over plain HTTP (a debug switch).
     */
    @Volatile
    var overrideForceHttp = false

    @Volatile
    var cgiConfigImpl: CgiConfig? = null

    @Volatile
    var backupCgiConfigImpl: CgiConfig? = null

    var internalDomainMap: Map<String, HostConfig>
        get() = Configs.hosts
        set(value) {
            Configs.hosts.putAll(value)
        }
}
