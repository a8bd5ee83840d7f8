package com.tencent.tme.platform.ui_delegation.contracts

/**
 * A dialog handed out by DialogCreators or an ExceptionPresenter.
 */
interface IDialog {
    fun show()

    fun dismiss()
}
