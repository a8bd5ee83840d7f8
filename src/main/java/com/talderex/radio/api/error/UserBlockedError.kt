/*
 * For CODE_USER_HAS_BLOCKED, opens the account web screen at the solution URI the server sent.
 */
package com.talderex.radio.api.error

import android.os.Bundle
import com.talderex.radio.api.error.AuthTokenErrorHandler.ErrorInfo
import com.talderex.radio.utils.UIUtils

class UserBlockedError: IErrorAction {

    private val CODE_USER_HAS_BLOCKED = 122

    override fun action(errorInfo: ErrorInfo) {
        // With a missing or empty solution URI nothing opens, and the handler's toast is all the
        // user sees.
        val url = errorInfo.extra?.solutionUri ?: return;
        if (url.isEmpty()) {
            return
        }
        val bundle = Bundle()
        bundle.putString("web_view_url", url)
        UIUtils.toAccountWebActivity(bundle)
    }

    override fun couldHandle(errorInfo: ErrorInfo): Boolean {
        return errorInfo.code == CODE_USER_HAS_BLOCKED
    }
}
