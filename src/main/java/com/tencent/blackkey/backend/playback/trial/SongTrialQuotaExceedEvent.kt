/*
 * Carries a song's cached trial quota record, plus a flag saying whether running out of quota is
 * fatal.
 */
package com.tencent.blackkey.backend.playback.trial

import android.os.Parcelable
import com.tencent.blackkey.backend.playback.trial.data.SongTrialData
import kotlinx.android.parcel.Parcelize

@Parcelize
class SongTrialQuotaExceedEvent(val data: SongTrialData, val isFatal: Boolean) : Parcelable
