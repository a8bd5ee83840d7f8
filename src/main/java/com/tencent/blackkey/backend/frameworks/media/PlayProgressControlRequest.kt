/*
 * Parcelable request to seek playback to a position, resuming afterwards unless told otherwise.
 */
package com.tencent.blackkey.backend.frameworks.media

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PlayProgressControlRequest(
        val seekPosition: Int,
        val resumeAfterSeek: Boolean = true
) : Parcelable
