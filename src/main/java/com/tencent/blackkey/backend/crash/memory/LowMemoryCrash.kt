package com.tencent.blackkey.backend.crash.memory

/**
 * Reported (not thrown) when the system tells the app that memory is low.
 */
class LowMemoryCrash : Exception("onLowMemory")
