package lib.common.portal

/**
 * Where the portal library writes its log lines.
 */
interface PortalLogger {
    fun e(tag: String?, msg: String?)

    fun i(tag: String?, msg: String?)
}
