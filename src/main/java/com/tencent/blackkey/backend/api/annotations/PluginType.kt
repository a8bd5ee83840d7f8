package com.tencent.blackkey.backend.api.annotations

import com.tencent.xrouter.XRouter

/**
 * How an executor's plugin answers an XRouter call: not at all, later (async) or at once (sync).
 */
enum class PluginType(val value: Int) {
    DISABLE(XRouter.PLUGIN_DISABLE),
    ASYNC(XRouter.PLUGIN_ENABLE_ASYNC),
    SYNC(XRouter.PLUGIN_ENABLE_SYNC)
}
