/*
 * Receives push broadcasts and hands each intent to PushManager.handlePush. An Exception thrown
 * while handling is rethrown when the runtime environment is in debug mode. Otherwise it is only
 * reported to CrashReporter, so onReceive returns normally.
 */
package com.tencent.tme.platform.push.impl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tencent.blackkey.common.frameworks.crash.CrashReporter
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.tme.platform.push.contracts.PushManager

class PushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            FrameworkRuntime.get(context).getManager(PushManager::class.java).handlePush(intent, false)
        } catch (e: Exception) {
            if (FrameworkRuntime.get(context).env.debug) {
                throw e
            } else {
                CrashReporter.report(e, "PushReceiver.onReceive")
            }
        }
    }
}
