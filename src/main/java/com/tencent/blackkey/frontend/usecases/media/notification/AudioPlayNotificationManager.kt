/*
 * Persists the chosen notification style and announces changes to it. onCreate opens a private
 * SharedPreferences file and keeps the runtime context. Both are lateinit, so onCreate must run
 * before getNotificationStyle or setNotificationStyle. The setter stores the style's ordinal, then
 * broadcasts actionNotificationStyleChanged with the style as an extra so listeners learn the new
 * value.
 */
package com.tencent.blackkey.frontend.usecases.media.notification

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.tencent.blackkey.core.action.keys.ActionKeys
import com.tencent.blackkey.common.frameworks.moduler.Implementation
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext

@Implementation
class AudioPlayNotificationManager : IAudioPlayNotificationManager {

    override fun getNotificationStyle(): NotificationStyles.Style {
        // Reads the saved ordinal, falling back to Custom when nothing is stored, and uses it to
        // index values(). A saved number therefore depends on the enum's declaration order.
        return NotificationStyles.Style.values()[
            sp.getInt(KEY_NOTIFICATION_STYLE, NotificationStyles.Style.Custom.ordinal)]
    }

    override fun onCreate(context: RuntimeContext) {
        this.context = context
        sp = context.rootContext.getSharedPreferences("AudioPlayNotificationManager", Context.MODE_PRIVATE)
    }

    override fun onDestroy(context: RuntimeContext) {
    }

    override fun setNotificationStyle(style: NotificationStyles.Style) {
        // apply() updates the in-memory preference at once and writes to disk in the background.
        sp.edit().putInt(KEY_NOTIFICATION_STYLE, style.ordinal).apply()
        context.rootContext.sendBroadcast(
            Intent(actionNotificationStyleChanged)
                .apply {
                    // Receivers read the new style back from this extra key.
                    putExtra(ACTION_KEY_NOTIFICATION_STYLE, style)
                }
        )
    }

    private lateinit var sp: SharedPreferences

    private lateinit var context: RuntimeContext

    companion object {
        private const val KEY_NOTIFICATION_STYLE = "KEY_NOTIFICATION_STYLE"
        const val ACTION_KEY_NOTIFICATION_STYLE = "ACTION_KEY_NOTIFICATION_STYLE"

        private val ACTION_NOTIFICATION_STYLE_CHANGED =
            ActionKeys.toAction("ACTION_NOTIFICATION_STYLE_CHANGED")

        val actionNotificationStyleChanged: String
            get() = ACTION_NOTIFICATION_STYLE_CHANGED
    }
}
