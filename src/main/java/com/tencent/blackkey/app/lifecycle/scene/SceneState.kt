package com.tencent.blackkey.app.lifecycle.scene

/**
 * Where the application is: starting (no activity shown yet), with an activity started, or with
 * none started any more.
 */
enum class SceneState {
    Initiating,
    ForegroundRunning,
    BackgroundRunning
}
