/*
 * Parcelable request that carries, for each media Uri, a map of string attributes to store.
 */
package com.tencent.blackkey.backend.frameworks.media

import android.net.Uri
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UpdateMediaAttributeRequest(val data: Map<Uri, Map<String, String>>) : Parcelable
