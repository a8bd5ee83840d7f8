/*
 * Turns a tapped push notification into a click handled by PushManager, and opens the app's launch
 * screen when that fails. onCreate rebuilds a NotificationPushHandler.NotificationPushData from
 * three intent extras and passes its id, source, uri and raw JSON to handlePushClick. A failure
 * while building the data, or an error from the returned stream, goes to fallback. The
 * subscription is tied to this activity's ON_DESTROY.
 */
package com.tencent.tme.platform.push.impl

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.utils.JsonUtils
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.push.contracts.NotificationPushHandler
import com.tencent.tme.platform.push.contracts.PushFrom
import com.tencent.tme.platform.push.contracts.PushManager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import lib.platform.system.app.pm.PackageManagerHelper

class NotificationPushHandleActivity : AppCompatActivity() {
    private fun fallback() {
        L.e("NotificationPushHandleActivity", "can't handle intent. starting launcher...")
        // Starts this app's own launch intent; if none is found, nothing starts.
        val launchIntent = PackageManagerHelper.getLaunchIntentForPackage(packageManager, packageName)
        if (launchIntent != null) {
            startActivity(launchIntent)
        }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the fade pair replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = try {
            val pushIntent = requireNotNull<Intent>(intent) { "intent is empty" }
            // The extra is an ordinal into PushFrom: a missing extra gives 0, the first constant,
            // and an index past the last constant throws and lands in the catch below.
            val from = PushFrom.values()[pushIntent.getIntExtra("key_push_push_from", 0)]
            val coldStart = pushIntent.getBooleanExtra("key_push_cold_start", false)
            val rawContent = pushIntent.getStringExtra("key_push_raw_content")
            JsonUtils.get().fromJson(rawContent, NotificationPushHandler.NotificationPushData::class.java).also {
                it.from = from
                it.coldStart = coldStart
                it.rawJson = rawContent
                it.parse()
            }
        } catch (t: Throwable) {
            L.e("NotificationPushHandleActivity", t, "failed to handle push")
            fallback()
            return
        }

        FrameworkRuntime.get(this)
            .getManager(PushManager::class.java)
            .handlePushClick(this, data.pushId, data.from, false, data.uri, data.rawJson)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
                L.i("NotificationPushHandleActivity", "handled: ${data.uri}")
            }, {
                fallback()
            })
    }

}
