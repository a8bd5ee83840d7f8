package com.tencent.blackkey.backend.startup

import android.os.SystemClock
import com.tencent.blackkey.component.logger.L

/**
 * Measures each start from its beginning until the main view is shown (cold, warm) or the main
 * window gains focus (hot). A start that begins while another is still running is part of it.
 */
object StartupManager {
    private const val TAG = "StartupManager"

    val instance: StartupManager
        get() = this

    private var phase: StartupPhase? = null
    private var beginTime = 0L
    private var finished = true
    private var lastCost = -1L
    private var reported = true
    private var mainViewReady = false
    private var privacyDialogShown = false

    /**
     * Starts the given phase now, whatever was running.
     */
    @JvmStatic
    @Synchronized
    fun enterPhase(phase: StartupPhase) {
        this.phase = phase
        beginTime = SystemClock.elapsedRealtime()
        finished = false
        privacyDialogShown = false
        L.info(TAG, "[enterPhase] $phase")
    }

    /**
     * Starts the given phase unless a start is still running.
     */
    @JvmStatic
    @Synchronized
    fun beginStartup(phase: StartupPhase) {
        if (finished) {
            enterPhase(phase)
        }
    }

    @JvmStatic
    @Synchronized
    fun finishStartup(phase: StartupPhase) {
        if (finished || this.phase != phase) {
            return
        }
        finished = true
        lastCost = SystemClock.elapsedRealtime() - beginTime
        reported = false
        L.info(TAG, "[finishStartup] $phase cost: ${lastCost}ms")
    }

    @JvmStatic
    @Synchronized
    fun getStartupPhase(): StartupPhase? = phase

    @JvmStatic
    @Synchronized
    fun setMainViewReady(ready: Boolean) {
        mainViewReady = ready
    }

    @JvmStatic
    @Synchronized
    fun isMainViewReady(): Boolean = mainViewReady

    @JvmStatic
    fun onMainViewShown() {
        L.info(TAG, "[onMainViewShown] $phase after ${SystemClock.elapsedRealtime() - beginTime}ms")
    }

    @JvmStatic
    @Synchronized
    fun onMainDestroyed() {
        mainViewReady = false
    }

    /**
     * The privacy dialog waits for the user, so a start that showed it is reported as such.
     */
    @Synchronized
    fun onPrivacyDialogShow() {
        privacyDialogShown = true
    }

    /**
     * Reports the last finished start once, with the startup marks.
     */
    @JvmStatic
    @Synchronized
    fun reportStartup() {
        if (reported) {
            return
        }
        reported = true
        L.info(TAG, "[reportStartup] $phase cost: ${lastCost}ms, privacy dialog shown: $privacyDialogShown, marks: ${StartupTimeRecorder.marks()}")
    }
}
