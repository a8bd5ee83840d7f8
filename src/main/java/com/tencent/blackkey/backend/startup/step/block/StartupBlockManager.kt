package com.tencent.blackkey.backend.startup.step.block

/**
 * What the start still blocks on: deep links and pushes wait until the main activity has loaded
 * its view (StartupSteps.notifyMainViewCreated).
 */
object StartupBlockManager {
    @Volatile
    @JvmStatic
    var hasMainActivityLoaded = false
}
