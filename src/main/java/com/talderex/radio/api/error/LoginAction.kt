/*
 * A web action for either of two login URLs: it closes the hosting activity and opens the login
 * screen.
 */
package com.talderex.radio.api.error

import android.app.Activity
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.talderex.radio.ui.setting.BaseWebFragment
import com.talderex.radio.utils.UIUtils

class LoginAction: BaseWebFragment.IWebAction {

    override fun action(view: WebView, url: String) {
        val context = view?.context ?: return
        (context as Activity).finish()
        // The context can still start the login screen here because finish() only asks the
        // activity to close.
        UIUtils.startLoginActivity(context as FragmentActivity?, 0, false, null)
    }

    override fun shouldHandle(view: WebView, url: String): Boolean {
       return UrlUtils.compare(url, "https://accounts.talderex.com/passport/login") ||
               UrlUtils.compare(url, "douban://talderex.com/accounts/login")
    }
}
