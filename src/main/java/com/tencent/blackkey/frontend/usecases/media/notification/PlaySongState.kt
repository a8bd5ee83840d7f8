package com.tencent.blackkey.frontend.usecases.media.notification

import android.os.Bundle

/**
 * The song the notification shows, with the extras that came with it.
 */
data class PlaySongState(val info: PlaySongInfo, val bundle: Bundle = Bundle())
