/*
 * Builds the debug page's two rows once, each bound to an observable field and with its layout
 * registered, and rereads CgiUtil in onAttach so values changed while the page was away show when
 * it starts again.
 */
package com.tencent.blackkey.frontend.usecase.setting.debug

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import com.talderex.radio.R
import com.tencent.blackkey.core.model.bindable.BindableItem
import com.tencent.blackkey.core.ui.binding.recycler.RecyclerViewBinder
import com.tencent.blackkey.frontend.base.viewmodel.AttachableViewModel
import com.tencent.blackkey.frontend.usecase.setting.SettingLabelItem
import com.tencent.blackkey.frontend.usecase.setting.SettingSwitchItem
import com.tencent.qqmusiccommon.appconfig.CgiUtil

/**
 * The debug page's view model: the CGI log switch and the CGI host type in use, read again each
 * time the page starts.
 */
class DebugItem : ViewModel(), BindableItem<DebugItemData>, AttachableViewModel {
    private val data = DebugItemData()
    /**
     * Read once at construction; onAttach reads the value again.
     */
    private val userDebug = ObservableBoolean(CgiUtil.isUserDebug())
    private val hostType = ObservableField(CgiUtil.getHostType().toString())

    init {
        RecyclerViewBinder.registerLayout(SettingSwitchItem::class.java, R.layout.setting_switch_cell)
        RecyclerViewBinder.registerLayout(SettingLabelItem::class.java, R.layout.setting_label_cell)
        // A toggle stores the value in userDebug, then passes it to CgiUtil.setUserDebug.
        data.add(SettingSwitchItem("CGI 日志", userDebug) { CgiUtil.setUserDebug(it) })
        data.add(SettingLabelItem("CGI Host 类型", hostType))
    }

    override fun getData(): DebugItemData = data

    override fun onAttach() {
        userDebug.set(CgiUtil.isUserDebug())
        // The label shows the host type's toString text.
        hostType.set(CgiUtil.getHostType().toString())
    }
}
