package com.tencent.blackkey.backend.crash.memory

/**
 * Reported (not thrown) when the system asks the app to trim its memory; the message names the
 * level.
 */
class TrimMemoryCrash(message: String) : Exception(message)
