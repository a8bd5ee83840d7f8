/*
 * Picks an ErrorInfo via couldHandle, then responds to it in action.
 */
package com.talderex.radio.api.error

import com.talderex.radio.api.error.AuthTokenErrorHandler.ErrorInfo

interface IErrorAction {

    fun action(errorInfo: ErrorInfo)

    fun couldHandle(errorInfo: ErrorInfo): Boolean
}
