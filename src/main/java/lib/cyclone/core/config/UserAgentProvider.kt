package lib.cyclone.core.config

/**
 * The User-Agent that requests are sent with.
 */
interface UserAgentProvider {
    fun userAgent(): String
}
