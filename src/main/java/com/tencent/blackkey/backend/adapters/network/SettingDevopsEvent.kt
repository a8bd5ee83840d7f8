/*
 * Parcelable event that carries a map from Int keys to optional EnvItem values, with an isClean
 * flag that defaults to false.
 */
package com.tencent.blackkey.backend.adapters.network

import android.os.Parcelable
import com.tencent.blackkey.frontend.usecase.setting.devops.EnvItem
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SettingDevopsEvent(val devopsMap: Map<Int, EnvItem?>, val isClean: Boolean = false) : Parcelable
