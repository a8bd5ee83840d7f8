package com.tencent.tme.platform.ui_delegation.contracts

import android.content.Context

import androidx.annotation.AnyThread

import com.tencent.tme.platform.inject.contracts.IInjectMulti
import com.tencent.tme.platform.inject.contracts.NeedInject

/**
 * you can customize how to present an exception to users by override this module
 */
@NeedInject
interface ExceptionPresenter : IInjectMulti {
    /**
     * present an exception
     * @param level see [ErrorDescriptor]
     */
    @AnyThread
    fun presentError(level: ErrorDescriptor, error: Throwable, context: Context): IDialog?
}
