/*
 * Default presenter that ignores injection and shows the error dialog built for the level, leaving
 * the Throwable unused.
 */
package com.tencent.tme.platform.ui_delegation.contracts

import android.content.Context

class DefaultExceptionPresenter : ExceptionPresenter {

    override fun onInjected(context: Context) {
        // do nothing
    }

    override fun presentError(
        level: ErrorDescriptor,
        error: Throwable,
        context: Context
    ): IDialog {
        return DialogCreators.Companion.createErrorDialog(context, level)
    }
}
