package com.tencent.blackkey.frontend.usecases.media.notification

/**
 * The player's state (the media play state code) and the duration of the current media in ms.
 */
data class PlaybackState(val playState: Int, val duration: Long)
