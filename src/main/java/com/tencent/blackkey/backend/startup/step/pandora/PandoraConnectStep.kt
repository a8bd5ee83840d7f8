package com.tencent.blackkey.backend.startup.step.pandora

import com.tencent.blackkey.backend.startup.StartupTimeRecorder
import com.tencent.blackkey.component.logger.L
import com.tencent.qmethod.pandoraex.api.PandoraEx
import task.chain.BeforeHook
import io.reactivex.Completable

/**
 * The main process's hook before the process-start stage: no stage runs before the privacy monitor
 * is initialised.
 */
object PandoraConnectStep {
    private const val TAG = "PandoraConnectStep"

    @JvmStatic
    fun createHook(): BeforeHook = Completable.fromAction {
        if (!PandoraEx.isInitialized()) {
            throw IllegalStateException("PandoraEx is not initialised")
        }
        L.info(TAG, "[createHook] privacy monitor connected")
        StartupTimeRecorder.mark("pandora")
    }
}
