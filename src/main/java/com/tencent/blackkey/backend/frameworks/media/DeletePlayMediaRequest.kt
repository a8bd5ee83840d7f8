/*
 * Parcelable request carrying the ids of the play media to delete.
 */
package com.tencent.blackkey.backend.frameworks.media

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class DeletePlayMediaRequest(
    val id: LongArray
) : Parcelable
