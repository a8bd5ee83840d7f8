package com.tencent.blackkey.frontend.usecase.setting

import androidx.databinding.BaseObservable
import androidx.databinding.ObservableBoolean

/**
 * A settings row with a switch (layout setting_switch_cell): the switch shows [field], and a
 * toggle stores the new state there and hands it to [onChanged].
 */
class SettingSwitchItem(
        val title: String,
        val field: ObservableBoolean,
        private val onChanged: (Boolean) -> Unit
) : BaseObservable() {

    fun onCheckedChanged(checked: Boolean) {
        field.set(checked)
        onChanged(checked)
    }
}
