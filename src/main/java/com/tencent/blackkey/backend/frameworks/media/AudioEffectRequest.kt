/*
 * Parcelable request that turns one audio effect type on or off.
 */
package com.tencent.blackkey.backend.frameworks.media

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AudioEffectRequest(
    val type: AudioEffectType,
    val enabled: Boolean
) : Parcelable
