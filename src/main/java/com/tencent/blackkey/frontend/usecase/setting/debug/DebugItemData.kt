package com.tencent.blackkey.frontend.usecase.setting.debug

import androidx.databinding.ObservableArrayList

/**
 * The rows of the debug page (setting items); the page's list follows changes to it.
 */
class DebugItemData : ObservableArrayList<Any>()
