package com.tencent.blackkey.media.player.error

import dordara.wave.PlaybackException

/**
 * The media at this uri could not be opened.
 */
class UriPlayException(val uriString: String, cause: Throwable?) : PlaybackException("can't open $uriString", cause)
