package lib.cyclone.core.config

import lib.cyclone.core.config.hook.CgiHostResolver
import lib.cyclone.core.config.hook.RequestFilter

/**
 * The hooks that the app sets on the request layer: the User-Agent, how a CGI's host is chosen,
 * and the filter that may take requests over before they go out.
 */
class CycloneSettings {
    @Volatile
    var userAgentImpl: UserAgentProvider? = null

    /**
     * Null leaves each CGI at the URL that its config gives.
     */
    @Volatile
    var cgiHostResolver: CgiHostResolver? = null

    @Volatile
    var requestFilter: RequestFilter? = null
}
