package com.tencent.blackkey.frontend.usecase.setting

import androidx.databinding.BaseObservable
import androidx.databinding.ObservableField

/**
 * A settings row with a title and a value label (layout setting_label_cell); the label follows
 * [field].
 */
class SettingLabelItem(
        val title: String,
        val field: ObservableField<String>
) : BaseObservable()
