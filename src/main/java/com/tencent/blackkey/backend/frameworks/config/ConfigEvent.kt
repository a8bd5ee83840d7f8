/*
 * Parcelable pairing an event code with a success flag; Parcelize generates the parcel code.
 */
package com.tencent.blackkey.backend.frameworks.config

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ConfigEvent(val event: Int, private val success: Boolean) : Parcelable
