/*
 * Matches CODE_ACTIVE_ACCOUNT_CANCELLATION and consumes the error; action does nothing, so the
 * handler's toast is the whole response.
 */
package com.talderex.radio.api.error

import com.talderex.radio.api.error.AuthTokenErrorHandler.ErrorInfo

//账号主动申请注销错误警告
class UserCancellationError : IErrorAction {

    private val CODE_ACTIVE_ACCOUNT_CANCELLATION = 999

    override fun couldHandle(errorInfo: ErrorInfo): Boolean {
        return CODE_ACTIVE_ACCOUNT_CANCELLATION == errorInfo.code
    }

    override fun action(errorInfo: ErrorInfo) {

    }
}
