/*
 * Shows a default dialog when the root cause of an error is a UseCaseException and returns null
 * for any other error. The check uses the value from ThrowableUtils.rootCause, not e itself, so
 * the type of the outer wrapper does not decide the result. The dialog is built from
 * BaseContext.get() rather than from the context argument. onInjected has nothing to set up.
 */
package com.tencent.blackkey.common.frameworks.usecase.adapter

import android.content.Context
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.usecase.exception.UseCaseException
import com.tencent.blackkey.common.utils.ThrowableUtils
import com.tencent.tme.platform.inject.contracts.Injector
import com.tencent.tme.platform.ui_delegation.contracts.DefaultDialog
import com.tencent.tme.platform.ui_delegation.contracts.ErrorDescriptor
import com.tencent.tme.platform.ui_delegation.contracts.ExceptionPresenter
import com.tencent.tme.platform.ui_delegation.contracts.IDialog

@Injector
class UseCaseExceptionPresenter : ExceptionPresenter {

    private fun eatException(t: Throwable): Boolean {
        return t is UseCaseException
    }

    override fun onInjected(context: Context) {

    }

    // Use-case exceptions are answered with a default dialog; anything else is not handled here.
    override fun presentError(descriptor: ErrorDescriptor, e: Throwable, context: Context): IDialog? {
        val rootCause = ThrowableUtils.rootCause(e)
        return if (eatException(rootCause)) {
            DefaultDialog(BaseContext.get())
        } else {
            null
        }
    }
}
