package lib.jsbridge.engine.config

import com.tencent.jsengine.core.BaseBridgeParser

/**
 * One url scheme the engine answers, e.g. "myapp" for "myapp://plugin/action?...". Implementations
 * need a public no-argument constructor: the engine builds them from their class.
 */
interface SchemeConfig {
    /** The scheme without "://". */
    val scheme: String

    /** The script templates used to answer pages of this scheme. */
    val jsConfigService: JsConfigService?

    /** Put before each event name dispatched under this scheme, or null for none. */
    fun eventPrefix(): String?

    /** The plugins of this scheme, by namespace (the first path segment). */
    fun childrenParserMapping(): Map<String, Class<out BaseBridgeParser>>

    /** A (from, to) pair replaced in each url before dispatch, or null to keep urls as they come. */
    fun urlReplaceSymbol(url: String): Pair<String, String>?
}
