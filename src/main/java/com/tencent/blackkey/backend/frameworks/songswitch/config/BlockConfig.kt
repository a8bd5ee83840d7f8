/*
 * Reads the block-code messages from the app config on each load() and looks them up by code.
 * Before the first load, or when the config has no messages, each lookup returns null.
 */
package com.tencent.blackkey.backend.frameworks.songswitch.config

import com.google.gson.annotations.SerializedName
import com.tencent.blackkey.common.frameworks.config.ConfigHolder
import com.tencent.blackkey.common.frameworks.config.IConfigManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext

/**
 * The messages of the codes for which songs are blocked, from the app's config (member
 * "songBlock": {"messages": {"<code>": "<message>"}}).
 */
class BlockConfig(private val runtime: RuntimeContext) {
    private class Messages {
        @SerializedName("messages")
        var messages: Map<String, String>? = null
    }

    @Volatile
    private var messages: Map<String, String> = emptyMap()

    fun load() {
        messages = runtime.getManager(IConfigManager::class.java)
                .getOrRegister(Messages::class.java, "", ConfigHolder(CONFIG_NAME))?.messages.orEmpty()
    }

    /**
     * The JSON keys are strings, so the code is turned into its decimal text: code 3 looks up "3".
     */
    fun findMessage(blockCode: Int): String? = messages[blockCode.toString()]

    companion object {
        const val CONFIG_NAME = "songBlock"
    }
}
