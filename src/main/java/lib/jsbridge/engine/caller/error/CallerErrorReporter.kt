package lib.jsbridge.engine.caller.error

import lib.jsbridge.engine.bridge.JsCaller
import org.json.JSONObject

/**
 * Reports a failed call back to the page that made it.
 */
object CallerErrorReporter {

    @JvmStatic
    fun callbackError(caller: JsCaller, data: JSONObject?) {
        caller.callback(false, data)
    }
}
