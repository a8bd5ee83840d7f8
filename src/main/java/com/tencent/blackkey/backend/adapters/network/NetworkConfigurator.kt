package com.tencent.blackkey.backend.adapters.network

/**
 * The devops settings of the HTTP stack (MusicRequestSender): while an environment is set, every
 * request that it sends names it in [DEVOPS_ENV_HEADER].
 */
object NetworkConfigurator {
    const val DEVOPS_ENV_HEADER = "devops-env"

    @JvmField
    val devopsConfig = DevopsConfig()

    /**
     * The environment's name; setting it sets the header.
     */
    var devopsParam: String?
        get() = devopsConfig.envName
        set(value) = setDevopsHeader(value)

    fun setDevopsHeader(envName: String?) = devopsConfig.update(envName)

    class DevopsConfig {
        @Volatile
        var envName: String? = null
            private set

        fun update(envName: String?) {
            this.envName = envName
        }
    }
}
