package com.tencent.blackkey.frontend.usecase.setting.devops

import androidx.databinding.BaseObservable

/**
 * One devops environment row (layout devops_item): its name and its address.
 */
class DevopsItem(
    val key: Int,
    val title: String,
    val subtitle: String
) : BaseObservable()
