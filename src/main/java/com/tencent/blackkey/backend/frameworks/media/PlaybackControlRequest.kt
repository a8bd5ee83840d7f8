/*
 * Parcelable request carrying one playback control code, annotated as a PlaybackControlOperations
 * value.
 */
package com.tencent.blackkey.backend.frameworks.media

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PlaybackControlRequest(
        @PlaybackControlOperations val control: Int
) : Parcelable
