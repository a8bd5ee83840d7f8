/*
 * Parcelable request carrying a map from Uri to LocalFileInfo for local files.
 */
package com.tencent.blackkey.backend.frameworks.media

import android.net.Uri
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import dordara.paradox.data.store.model.LocalFileInfo

@Parcelize
data class UpdateLocalInfoRequest(
        val data: Map<Uri, LocalFileInfo>
) : Parcelable
