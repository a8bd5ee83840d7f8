package com.tencent.blackkey.frontend.base.viewmodel

/**
 * A screen's view model that reloads what it shows each time the screen starts.
 */
interface AttachableViewModel {
    fun onAttach()
}

fun AttachableViewModel.attach() = onAttach()
