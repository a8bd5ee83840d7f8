package lib.cyclone.core.config

/**
 * The account that requests are made for.
 */
interface CycloneUserProvider {
    fun uin(): String

    fun token(): String = ""

    /**
     * Non-null to force (true) or forbid (false) sending the uin; null leaves it to the layer.
     */
    fun uinOverride(): Boolean? = null

    fun isDebugOnly(): Boolean = false

    fun isEnabled(): Boolean = true
}
