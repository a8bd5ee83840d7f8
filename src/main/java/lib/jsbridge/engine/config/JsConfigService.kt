package lib.jsbridge.engine.config

/**
 * The scripts that carry answers back into a page. Both are String.format patterns:
 * [jsMethodTemplate] gets the result JSON (e.g. "window.bridge.onCallback(%s)"),
 * [jsEventTemplate] the event name and its data JSON (e.g. "window.bridge.onEvent('%s', %s)").
 */
interface JsConfigService {
    fun jsMethodTemplate(): String?
    fun jsEventTemplate(): String?
}
