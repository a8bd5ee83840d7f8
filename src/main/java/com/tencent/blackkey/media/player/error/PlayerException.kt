package com.tencent.blackkey.media.player.error

import dordara.wave.PlaybackException

/**
 * A failure of the player itself: the media was opened but could not be prepared, decoded or
 * played. The player may try such a media again.
 */
open class PlayerException(message: String?, cause: Throwable? = null) : PlaybackException(message, cause)
