package lib.jsbridge.engine.util

import java.net.URI
import java.net.URISyntaxException

/**
 * One parsed bridge url, `scheme://plugin/action?key=value&...#sequence`.
 */
class MvUrlConfig private constructor(private val url: String) {

    /**
     * The segments between "scheme:" and the query, split at '/': "a://p/x?k=v" gives
     * ["", "", "p", "x"]; the dispatcher skips the leading empty ones.
     */
    fun pathSegments(): Array<String> {
        val afterScheme = url.substringAfter(':', url)
        val path = afterScheme.substringBefore('?').substringBefore('#')
        return path.split('/').toTypedArray()
    }

    /**
     * Everything after the first '?', fragment included, or null without a query.
     */
    fun getRawParams(url: String): String? {
        val index = url.indexOf('?')
        return if (index < 0) null else url.substring(index + 1)
    }

    /**
     * "k=v&n=" gives {k=v, n=""}; a pair without '=' maps the whole pair to "". Values are left
     * encoded.
     */
    fun parseParams(rawParams: String): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        rawParams.split('&').filter { it.isNotEmpty() }.forEach {
            val index = it.indexOf('=')
            if (index < 0) {
                map[it] = ""
            } else {
                map[it.substring(0, index)] = it.substring(index + 1)
            }
        }
        return map
    }

    companion object {
        /**
         * @throws URISyntaxException when the url is no valid URI
         */
        @JvmStatic
        @Throws(URISyntaxException::class)
        fun parse(url: String): MvUrlConfig {
            URI(url)
            return MvUrlConfig(url)
        }
    }
}
