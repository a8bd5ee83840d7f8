/*
 * Carries an integer play state together with the media info it refers to as a Parcelable, so it
 * can be written into a Parcel; toString prints both fields.
 */
package com.tencent.blackkey.backend.frameworks.media.event

import android.net.Uri
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import dordara.paradox.data.entity.PlayMediaInfo

@Parcelize
class MediaPlayStateEvent(val playState: Int, val playMediaInfo: PlayMediaInfo) : Parcelable {

    override fun toString(): String {
        return "MediaPlayStateEvent{" +
                "playState=" + playState +
                ", playMediaInfo=" + playMediaInfo +
                '}'
    }

    companion object {
        /**
         * Built once from Uri.EMPTY and null, so every caller shares the same instance.
         */
        val emptyMediaInfo: PlayMediaInfo = PlayMediaInfo.fromUri(Uri.EMPTY, null)
    }
}
