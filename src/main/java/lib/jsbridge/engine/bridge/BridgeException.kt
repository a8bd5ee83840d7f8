package lib.jsbridge.engine.bridge

/**
 * A bridge call that can't be handled: unknown plugin or action, or bad parameters.
 */
class BridgeException @JvmOverloads constructor(message: String?, cause: Throwable? = null) : Exception(message, cause)
