/*
 * Reacts to the unlock-success URL in a web page by toasting success, starting a logout, closing
 * the activity and opening login.
 */
package com.talderex.radio.api.error

import android.app.Activity
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.talderex.radio.FMApp
import com.talderex.radio.R
import com.talderex.radio.ui.setting.BaseWebFragment
import com.talderex.radio.utils.LogoutTask
import com.talderex.radio.utils.Toaster
import com.talderex.radio.utils.UIUtils

//账号未被锁定成功，执行重新登陆
class UnlockSuccessAction : BaseWebFragment.IWebAction {

    override fun shouldHandle(view: WebView, url: String): Boolean {
        return UrlUtils.compare(url, "douban://talderex.com/user/unlock_success")
    }

    override fun action(view: WebView, url: String) {
        Toaster.show(FMApp.getFMApp().resources.getString(R.string.unlock_successful))
        // The logout starts before the context check, so it runs even when no context is found and
        // nothing else happens.
        LogoutTask().execute()

        val context = view?.context ?: return
        (context as Activity).finish()
        UIUtils.startLoginActivity(context as FragmentActivity?, 0, false, null)
    }
}
