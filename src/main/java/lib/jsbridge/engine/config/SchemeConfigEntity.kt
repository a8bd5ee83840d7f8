package lib.jsbridge.engine.config

/**
 * A registered scheme config: its scheme, its class, and whether it is in use.
 */
data class SchemeConfigEntity(
    val scheme: String,
    val configClass: Class<out SchemeConfig>,
    val enabled: Boolean
)
