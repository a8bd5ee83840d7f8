package lib.jsbridge.engine.util

/**
 * Helpers on bridge urls of the form `scheme://plugin/action?key=value#sequence`.
 */
object BridgeUtils {

    /**
     * The sequence a page gives a call is the url's fragment: "a://p/x?k=v#12" gives "12". A url
     * without '#' or with nothing after it gives null.
     */
    @JvmStatic
    fun parseSequenceFromUrl(url: String): String? {
        val index = url.lastIndexOf('#')
        if (index < 0 || index == url.length - 1) {
            return null
        }
        return url.substring(index + 1)
    }
}
