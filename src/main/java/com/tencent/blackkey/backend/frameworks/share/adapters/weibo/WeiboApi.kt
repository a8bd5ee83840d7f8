/*
 * A single shared instance holds at most one waiting listener: share stores it before handing the
 * message to the client, and handleIntent takes it back out to deliver the client's answer, so
 * each answer reaches one listener once.
 */
package com.tencent.blackkey.backend.frameworks.share.adapters.weibo

import android.app.Activity
import android.content.Intent
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.TextObject

/**
 * Shares to the microblog client through WeiBoSDKHelper. The client's answer comes back to
 * SDKShareResultActivity, which hands it to [handleIntent]; it then reaches the listener of the
 * share that is waiting.
 */
class WeiboApi private constructor() {

    interface Listener {
        /** The user cancelled the share. */
        fun onComplete()

        fun onSuccess()

        fun onNotInstalled()

        fun onFailure(e: Throwable)
    }

    private val helper: WeiBoSDKHelper = WeiBoSDKHelper.getInstance()

    @Volatile
    private var pending: Listener? = null

    fun share(activity: Activity, message: WeiboMessage, listener: Listener) {
        // Without a share API or a supported client, the listener only hears onNotInstalled and
        // nothing is sent.
        if (helper.getWeiBoShareApi(activity) == null || !helper.checkWeiBoClientSupport()) {
            listener.onNotInstalled()
            return
        }
        val text = TextObject().apply {
            // Text and link are joined by a space, dropping whichever is empty; e.g. text "a" and
            // link "" give "a".
            text = listOf(message.text, message.url).filter { it.isNotEmpty() }.joinToString(" ")
        }
        val image = ImageObject().apply { setImageObject(message.thumb) }
        // Set before sending so the answer can find it; a share started before the previous answer
        // replaces the earlier listener.
        pending = listener
        try {
            helper.shareToWeiBo(activity, text, image)
        } catch (e: RuntimeException) {
            // A failed send leaves nothing waiting and reports the wrapped cause when there is
            // one.
            pending = null
            listener.onFailure(e.cause ?: e)
        }
    }

    fun handleIntent(intent: Intent) {
        // An answer with no waiting share is dropped; clearing pending first keeps a repeated
        // answer from reaching the listener twice.
        val listener = pending ?: return
        pending = null
        helper.handleWeiBoResponse(intent, object : WeiBoSDKHelper.ShareResultCallback {
            override fun onShareCancel() = listener.onComplete()

            override fun onShareError(throwable: Throwable) = listener.onFailure(throwable)

            override fun onShareSuccess() = listener.onSuccess()
        })
    }

    companion object {
        private val instance = WeiboApi()

        @JvmStatic
        fun getInstance(): WeiboApi = instance
    }
}
