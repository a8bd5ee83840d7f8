/*
 * For CODE_NEW_DEVICE_OR_LOW_VERSION, turns a phone-verification deep link from the error into a
 * web page URL and opens it under the phone-verification title.
 */
package com.talderex.radio.api.error

import android.net.Uri
import android.os.Bundle
import com.talderex.radio.FMApp
import com.talderex.radio.R
import com.talderex.radio.api.error.AuthTokenErrorHandler.ErrorInfo
import com.talderex.radio.utils.UIUtils

class VerifyPhoneError: IErrorAction {

    private val CODE_NEW_DEVICE_OR_LOW_VERSION = 9000
    private val LOGIN_VERIFY_PHONE = "douban://talderex.com/account/login_verify_phone"

    override fun action(errorInfo: ErrorInfo) {
        val url=  errorInfo.extra?.solutionUri ?: return;
        if (url.isEmpty()) {
            return
        }
        // Only solution URIs that start with LOGIN_VERIFY_PHONE lead anywhere; any other non-empty
        // URI is ignored.
        if (url.startsWith(LOGIN_VERIFY_PHONE)) {
            val uri = Uri.parse(url);
            val userId = uri.getQueryParameter("user_id");
            // user_id is copied from the deep link's query; if it is missing, Kotlin string
            // concatenation appends the text null, giving user_id=null.
            val verifyPhoneUrl = "https://accounts.talderex.com/passport/verify_phone?user_id=" + userId;

            val bundle = Bundle()
            bundle.putString("web_view_url", verifyPhoneUrl)
            bundle.putString("web_view_url", verifyPhoneUrl)
            bundle.putString("title",
                FMApp.getFMApp().resources.getString(R.string.title_verify_phone))
            UIUtils.toAccountWebActivity(bundle)
        }
    }

    override fun couldHandle(errorInfo: ErrorInfo): Boolean {
        return CODE_NEW_DEVICE_OR_LOW_VERSION == errorInfo.code
    }

}
