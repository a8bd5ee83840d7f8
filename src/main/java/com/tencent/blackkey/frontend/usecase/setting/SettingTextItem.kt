package com.tencent.blackkey.frontend.usecase.setting

import androidx.databinding.BaseObservable

/**
 * A settings row with a title and an icon (layout setting_text_cell); [isLeftTheme] is handed to
 * the row's icon binding.
 */
class SettingTextItem(
        val title: String,
        val isLeftTheme: Boolean
) : BaseObservable()
