package com.tencent.blackkey.backend.startup

/**
 * Kinds of start: the process starts (cold), the main activity is created again in a running
 * process (warm), the app comes back to the foreground (hot).
 */
enum class StartupPhase {
    COLD_STARTUP,
    WARM_STARTUP,
    HOT_STARTUP
}
