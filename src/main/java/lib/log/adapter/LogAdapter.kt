package lib.log.adapter

/**
 * A sink of log lines; priority is one of android.util.Log's levels.
 */
interface LogAdapter {
    fun log(priority: Int, tag: String, msg: String, tr: Throwable?)

    /**
     * Writes out what is still buffered.
     */
    fun flush() {}
}
