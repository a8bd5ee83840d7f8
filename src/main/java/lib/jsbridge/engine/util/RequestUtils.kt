package lib.jsbridge.engine.util

/**
 * Helpers on the raw request url a page sends.
 */
object RequestUtils {

    /**
     * The module is the first non-empty path segment: "a://pay/wxPay?x=1" gives "pay". Null when
     * the url has no segment.
     */
    @JvmStatic
    fun parseModuleName(rawRequest: String): String? {
        val path = rawRequest.substringAfter("://", rawRequest).substringBefore('?').substringBefore('#')
        return path.split('/').firstOrNull { it.isNotEmpty() }
    }
}
