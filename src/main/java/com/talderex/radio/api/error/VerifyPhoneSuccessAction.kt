/*
 * When a page reaches the verify-phone success URL, posts the URL's session query parameter on
 * FMBus and closes the hosting activity.
 */
package com.talderex.radio.api.error

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import com.talderex.radio.ui.setting.BaseWebFragment
import com.talderex.radio.utils.FMBus
import java.util.Objects

class VerifyPhoneSuccessAction : BaseWebFragment.IWebAction {

    override fun shouldHandle(view: WebView, url: String): Boolean {
        return UrlUtils.compare(url, "douban://talderex.com/account/login_verify_phone_success")
    }

    override fun action(view: WebView, url: String) {
        val uri = Uri.parse(url)
        val session = uri.getQueryParameter("session")
        // No event is posted when session is missing or empty, but the activity is still closed
        // below.
        if (!TextUtils.isEmpty(session)) {
            val bundle = Bundle()
            bundle.putString("session", session)
            FMBus.getInstance().post(FMBus.BusEvent(FMBus.BUS_EVENT_LOGIN_VERIFY_PHONE_SUCCESS, bundle))
        }

        val context = view?.context
        // A null context throws NullPointerException here, so the activity is not finished.
        Objects.requireNonNull(context, "null cannot be cast to non-null type android.app.Activity")
        (context as Activity).finish()
    }
}
