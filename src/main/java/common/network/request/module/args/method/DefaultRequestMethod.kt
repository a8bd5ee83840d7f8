package common.network.request.module.args.method

/**
 * The method that module requests of a request set take when they name none themselves
 * (ModuleRequestArgs.setMethod); null keeps each module's own method.
 */
object DefaultRequestMethod {
    @Volatile
    private var method: String? = null

    @JvmStatic
    fun get(): String? = method

    @JvmStatic
    fun set(method: String?) {
        this.method = method
    }
}
