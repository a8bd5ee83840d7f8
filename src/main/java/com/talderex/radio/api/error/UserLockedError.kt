/*
 * For CODE_USER_HAS_LOCKED, opens the account web screen with a title, the current access token
 * and a solution URI.
 */
package com.talderex.radio.api.error

import android.os.Bundle
import com.talderex.radio.FMApp
import com.talderex.radio.R
import com.talderex.radio.api.error.AuthTokenErrorHandler.ErrorInfo
import com.talderex.radio.utils.UIUtils

class UserLockedError: IErrorAction {

    private val CODE_USER_HAS_LOCKED = 128
    private val accountLocked = "https://www.talderex.com/accounts/safety/locked"

    override fun action(errorInfo: ErrorInfo) {
        // A missing extra and an empty URI both fall back to accountLocked, so unlike
        // UserBlockedError this action always opens a page.
        var url=  errorInfo.extra?.solutionUri ?: accountLocked
        if (url.isEmpty()) {
            url = accountLocked
        }

        val bundle = Bundle()
        bundle.putString("web_view_url", url)
        // A missing access token is sent as an empty string.
        bundle.putString("access_token", FMApp.getFMApp().fmApi.accessToken ?: "");
        bundle.putString("title",
            FMApp.getFMApp().resources.getString(R.string.title_locked))
        UIUtils.toAccountWebActivity(bundle)
    }

    override fun couldHandle(errorInfo: ErrorInfo): Boolean {
        return CODE_USER_HAS_LOCKED == errorInfo.code
    }
}
