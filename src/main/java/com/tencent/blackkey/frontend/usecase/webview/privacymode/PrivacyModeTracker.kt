package com.tencent.blackkey.frontend.usecase.webview.privacymode

import com.tencent.blackkey.common.frameworks.runtime.BaseContext

/**
 * Records what happens to the privacy consent dialog ([action] "exposure" or "click", [id] the
 * dialog's or button's event id), and whether the app was in basic mode then, through the
 * runtime's tracker.
 */
object PrivacyModeTracker {

    @JvmStatic
    @JvmOverloads
    fun track(action: String, id: String, isInPrivacyBaseMode: Boolean = false) {
        BaseContext.get().tracker.track(id, mapOf(
            "action" to action,
            "mode" to if (isInPrivacyBaseMode) "basic" else "normal"
        ))
    }
}
