package lib.jsbridge.engine.base

import lib.jsbridge.engine.util.Logger

/**
 * Base of the engine classes' companions: the engine-wide switches they share.
 */
open class BaseCompanion {

    /**
     * Turns the engine's debug, info and warning lines on or off.
     */
    fun setLogEnabled(enabled: Boolean) {
        Logger.enabled = enabled
    }
}
