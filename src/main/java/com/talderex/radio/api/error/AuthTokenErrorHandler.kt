/*
 * Turns an ApiError whose JSON body parses into ErrorInfo into a response the user sees. The
 * IErrorAction instances added in init are tried in that order, and the first whose couldHandle
 * matches gets a toast, then its action runs. couldHandle returns true only then, which tells
 * callers the error was consumed. ErrorInfo and Extra are the Gson mapping of the body, with
 * solution_uri nested under extra.
 */
package com.talderex.radio.api.error

import com.talderex.api.ApiError
import com.talderex.frodo.utils.GsonHelper
import com.talderex.radio.FMApp
import com.talderex.radio.R
import com.talderex.radio.utils.Toaster
import com.google.gson.annotations.SerializedName

object AuthTokenErrorHandler {

    private const val CODE_UNKNOWN = 104

    /**
     * Order is significant, because only the first matching action runs for an error.
     */
    private val actions = mutableListOf<IErrorAction>()

    init {
        actions.add(VerifyPhoneError())
        actions.add(UserBlockedError())
        actions.add(UserLockedError())
        actions.add(UserCancellationError())
    }

    fun couldHandle(error: Throwable): Boolean {
        if (error !is ApiError) {
            return false
        }
        // An empty body has nothing to parse, so no action is consulted.
        if (error.json.isEmpty()) {
            return false
        }

        val info = GsonHelper.getGson().fromJson(error.json, ErrorInfo::class.java)
        for (action in actions) {
            if (action.couldHandle(info)) {
                // The toast comes first, so it still shows when the action opens nothing, for
                // example when no solution URI was sent.
                toastMessage(info)
                action.action(info)
                return true
            }
        }
        return false
    }

    private fun toastMessage(errorInfo: ErrorInfo) {
        // Without a localized message the error_api template is filled with the code, so code 128
        // yields that text with 128 in it.
        val msg = if (errorInfo.localizedMessage.isEmpty()) {
            val string = FMApp.getFMApp().getString(R.string.error_api)
            String.format(string, errorInfo.code)
        }
        else {
            errorInfo.localizedMessage
        }
        toastMessage(msg)
    }

    private fun toastMessage(localizedMessage: String) {
        // An empty message shows no toast.
        if (localizedMessage.isEmpty()) {
            return
        }
        Toaster.show(localizedMessage)
    }

    class ErrorInfo(
        var code: Int = 0,
        var extra: Extra? = null,

        @SerializedName("localized_message")
        var localizedMessage: String = "",
        var msg: String = "",
        var request: String = ""
    )

    class Extra(

        @SerializedName("solution_uri")
        var solutionUri: String = ""
    )
}
