/*
 * Parcelable request naming the media that playback should switch to, together with optional
 * statistics extra info that may be null.
 */
package com.tencent.blackkey.backend.frameworks.media

import android.os.Parcelable
import com.tencent.blackkey.backend.frameworks.statistics.path.PlayExtraInfo
import kotlinx.android.parcel.Parcelize
import dordara.paradox.data.entity.PlayMediaInfo

@Parcelize
data class ChangeIndexRequest(
    val playMediaInfo: PlayMediaInfo,
    val extraInfo: PlayExtraInfo?
) : Parcelable
