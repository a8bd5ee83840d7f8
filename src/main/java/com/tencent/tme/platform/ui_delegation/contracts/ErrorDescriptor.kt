package com.tencent.tme.platform.ui_delegation.contracts

/**
 * What an error dialog says; a null part is left out.
 */
data class ErrorDescriptor(val title: CharSequence? = null, val message: CharSequence? = null)
