package com.tencent.blackkey.backend.playback.trial

import com.tencent.blackkey.backend.playback.trial.data.SongTrialData

/**
 * Why a trial song was blocked: the song, its trial row (null when it has none) and the message
 * for the user.
 */
class SongTrialBlockAction(val songKey: Long, val data: SongTrialData?, val message: String)
