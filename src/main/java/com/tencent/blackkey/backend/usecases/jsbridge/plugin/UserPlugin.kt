/*
 * Maps the bridge action "deleteAccount" to a lambda that builds a new DeleteAccountPlugin each
 * time it is invoked, and passes that map with the config to ActionWebViewPlugin.
 */
package com.tencent.blackkey.backend.usecases.jsbridge.plugin

import com.tencent.blackkey.backend.frameworks.jsbridge.ActionWebViewPlugin
import com.tencent.blackkey.backend.frameworks.jsbridge.JsBridgeConfig
import com.tencent.blackkey.backend.usecases.jsbridge.plugin.user.action.DeleteAccountPlugin

class UserPlugin(conf: JsBridgeConfig) : ActionWebViewPlugin(
    conf, hashMapOf(
        "deleteAccount" to { DeleteAccountPlugin() },
    )
)
