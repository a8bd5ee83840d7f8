package com.tencent.blackkey.app

import com.tencent.blackkey.backend.update.UpdateManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.utils.AsyncRunner

/**
 * Shows the app's popups one at a time, in the order they were asked for, over the activity on
 * top. A popup asked for while no activity is on top waits for the next request.
 */
class PopupManager private constructor() {

    private val pending = ArrayList<PopupType>()
    private var showing = false

    @Synchronized
    fun show(type: PopupType) {
        if (type !in pending) {
            pending.add(type)
        }
        showNext()
    }

    @Synchronized
    private fun showNext() {
        if (showing || pending.isEmpty() || BaseContext.get().topActivityOwner.activity == null) {
            return
        }
        val type = pending.removeAt(0)
        showing = true
        AsyncRunner.runOnUiThread {
            when (type) {
                PopupType.UPGRADE -> BaseContext.get().getManager(UpdateManager::class.java).showCacheUpdateInfo { onDismissed() }
            }
        }
    }

    @Synchronized
    private fun onDismissed() {
        showing = false
        showNext()
    }

    companion object {
        @JvmStatic
        val instance = PopupManager()
    }
}
