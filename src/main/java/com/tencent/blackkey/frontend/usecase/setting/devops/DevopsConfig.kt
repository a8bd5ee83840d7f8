package com.tencent.blackkey.frontend.usecase.setting.devops

import androidx.databinding.ObservableArrayList

/**
 * The devops environment rows the page shows (after its filter).
 */
class DevopsConfig : ObservableArrayList<DevopsItem>()
