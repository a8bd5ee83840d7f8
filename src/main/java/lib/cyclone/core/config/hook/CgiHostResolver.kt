package lib.cyclone.core.config.hook

import com.tencent.qqmusiccommon.appconfig.CgiConfig
import com.tencent.qqmusiccommon.appconfig.CgiUtil

/**
 * Gives the URL that a CGI config is sent to for a host type (see CgiUtil: 0 the online hosts,
 * 1 and 2 the primary and secondary test hosts, others from the config's host map).
 */
interface CgiHostResolver {
    fun resolveHost(config: CgiConfig, hostType: Int): String? = CgiUtil.resolveHost(config, hostType)
}
