package com.tencent.blackkey.common.frameworks.runtime

/**
 * The build and install facts of the app that the runtime hands to its managers.
 */
data class AppEnv(
        val debug: Boolean,
        val versionName: String,
        val versionNumber: Long,
        val revision: String,
        val scheme: String,
        val host: String,
        val channel: Channel,
        val ct: Int,
        val tmeAppId: String,
        val userAgent: String,
        val externalStorageRootDirName: String,
        val extraLogFileDir: String
) {
    /**
     * The distribution channel the build was made for.
     */
    data class Channel(val channelId: String, val channelName: String) {
        fun id(): String = channelId

        fun value(): String = channelId
    }
}
