/*
 * Shows network-related failures as dialogs: presentError fills in a default title and an empty
 * message when the ErrorDescriptor lacks them, then calls show. show unwraps the throwable and
 * picks a dialog by its type. A NetworkError, or a CgiResponse whose code counts as no-network,
 * gets the no-network dialog. Other CgiResponses get a request-error dialog titled with the
 * response message, and any other throwable gets null. Any dialog held in showingDialog is
 * dismissed first, and a newly built dialog takes its place.
 */
package com.tencent.blackkey.frontend.widget

import android.content.Context
import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.network.NetworkError
import com.tencent.blackkey.common.utils.delegates.ObservableDelegates
import com.tencent.blackkey.common.utils.ThrowableUtils
import com.tencent.blackkey.frontend.utils.bold
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.tme.platform.inject.contracts.Injector
import com.tencent.tme.platform.ui_delegation.contracts.DialogCreators
import com.tencent.tme.platform.ui_delegation.contracts.ErrorDescriptor
import com.tencent.tme.platform.ui_delegation.contracts.ExceptionPresenter
import com.tencent.tme.platform.ui_delegation.contracts.IDialog
import java.text.SimpleDateFormat
import java.util.Locale

@Injector
class NetworkExceptionPresenter : ExceptionPresenter {
    private var mContext: Context? = null

    private var showingDialog: IDialog? by ObservableDelegates.nullable()

    private fun show(context: Context, title: String, e: Throwable, message: String = ""): IDialog? {
        try {
            // An exception thrown while dismissing the previous dialog is swallowed, so a new
            // dialog can still be built.
            showingDialog?.dismiss()
        } catch (e: Exception) {
        }

        // The unwrapped throwable, not e itself, decides which branch builds the dialog.
        val id = ThrowableUtils.unwrap(e)

        val dialog = when (id) {
            is NetworkError -> {
                showNoNetwork(context, id)
            }
            is CgiResponse -> {
                // A null code is checked as 0.
                if (NetworkCodes.isNoNetwork(id.code ?: 0)) {
                    showNoNetwork(context, id)
                } else {
                    // A null message becomes an empty string, so the title still gets its
                    // parentheses.
                    showNetworkError(context, id.message ?: "", id)
                }
            }
            else -> {
                null
            }
        }

        // For throwables that build no dialog, showingDialog keeps its old reference even though
        // that dialog was dismissed above.
        if (dialog != null) {
            showingDialog = dialog
        }

        return dialog
    }

    private fun showNetworkError(context: Context, message: String, e: Throwable) = DialogCreators.creator.create(context) {
        title("请求错误($message)")
        message("请检查网络连接后重试")
        positiveButton("好的".bold)
    }

    private fun showNoNetwork(context: Context, e: Throwable) = DialogCreators.creator.create(context) {
        title("没有网络")
        message("请检查网络连接后重试")
        positiveButton("好的".bold)
    }

    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault())

    override fun onInjected(context: Context) {
        mContext = context
    }

    override fun presentError(errorDescriptor: ErrorDescriptor, source: Throwable, injectedContext: Context): IDialog? {
        // Both values are turned into strings before being handed to show.
        val title = errorDescriptor.title ?: "出错了"
        val message = errorDescriptor.message ?: ""
        return show(injectedContext, title.toString(), source, message.toString())
    }
}
