package com.tencent.blackkey.util

/**
 * The audio session id that the spectrum reads: the player's current one, or Int.MIN_VALUE while
 * none is playing or recording is not permitted.
 */
class SessionIdSource private constructor() {
    companion object {
        private val instance by lazy { SessionIdSource() }

        @JvmStatic
        fun get(): SessionIdSource = instance
    }

    @Volatile
    var sessionId: Int = Int.MIN_VALUE
}
