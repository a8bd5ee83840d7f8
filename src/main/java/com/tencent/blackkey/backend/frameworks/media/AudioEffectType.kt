/*
 * Sealed, parcelable set of audio effect kinds. Its only case, LoudnessInsure, always reports
 * itself as supported and builds a new LoudnessEffect for the given context on each call.
 */
package com.tencent.blackkey.backend.frameworks.media

import android.content.Context
import android.os.Parcelable
import com.tencent.qqmusic.mediaplayer.audiofx.AudioEffect
import com.tencent.qqmusic.mediaplayer.audiofx.LoudnessEffect
import kotlinx.android.parcel.Parcelize

sealed class AudioEffectType : Parcelable {
    @Parcelize
    object LoudnessInsure : AudioEffectType() {

        fun isSupported(): Boolean {
            return true
        }

        fun createEffect(context: Context): AudioEffect {
            return LoudnessEffect(context)
        }
    }
}
