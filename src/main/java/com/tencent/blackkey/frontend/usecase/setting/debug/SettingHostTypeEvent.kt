/*
 * Parcelable payload that carries a host type value across processes.
 */
package com.tencent.blackkey.frontend.usecase.setting.debug

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SettingHostTypeEvent(
    val hostType: Int
) :Parcelable
