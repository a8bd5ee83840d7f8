/*
 * Turns a push-launch intent into a push notification and then closes the activity without showing
 * any UI. It first copies the query parameters of the intent's data URI into its extras. It then
 * reads "wns_payload", converts the payload with UrlValidator.convert and passes it to
 * PushNotify.sendPush with 2 and true. All errors are logged and swallowed, and finish() runs in
 * every case.
 */
package com.tencent.blackkey.frontend.usecase.splash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tencent.blackkey.utils.UrlValidator
import com.tencent.component.thirdpartypush.PushNotify
import com.tencent.component.thirdpartypush.utils.LogUtils

class HuaweiReceiveDispatcherPushActivity : Activity() {

    private fun handlePush(context: Context, intent: Intent) {
        try {
            val payloadIntent = extractPayloadIntent(intent)

            if (payloadIntent == null) {
                LogUtils.e(TAG, "maybeHandlePush: payloadIntent cannot be null")
                return
            }

            // This extra is present only when the URI query held a wns_payload=... pair.
            val payload: String? = payloadIntent.getStringExtra("wns_payload")
            LogUtils.i(TAG, "maybeHandlePush: huawei notification push, payload=$payload")

            // A missing payload is passed on as null instead of being converted.
            PushNotify.sendPush(
                    if (payload != null) UrlValidator.convert(payload) else null,
                    2, true)
        } catch (e: Throwable) {
            LogUtils.e(TAG, "maybeHandlePush: ", e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = getIntent()
        handlePush(this, intent)
        // Runs whether or not the push was handled.
        finish()
    }

    // Copies each key=value pair of the URI query into the intent's extras
    private fun extractPayloadIntent(intent: Intent): Intent? {
        var uri: String? = null
        try {
            // encodedQuery is not decoded, so keys and values stay percent-encoded.
            uri = intent.data?.encodedQuery
            if (uri != null) {
                val params = uri.split("&".toRegex()).toTypedArray()

                for (param in params) {
                    val parts = param.split("=".toRegex()).toTypedArray()
                    // For example, "a=1&b&c=x=y" stores only a="1", because "b" and "c=x=y" do not
                    // split into exactly two parts.
                    if (2 == parts.size) {
                        intent.putExtra(parts[0], parts[1])
                    }
                }
            } else {
                // Returns null when the intent has no data URI or the URI has no query.
                return null
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "解析URL 出错，url 有问题，请仔细查看url")
            return null
        }

        // Returns the same intent instance, with the parsed pairs added to its extras.
        return intent

    }

    companion object {

        const val TAG = "HuaweiReceiveDispatcherPushActivity"
    }


}
