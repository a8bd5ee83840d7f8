package com.tencent.blackkey.backend.startup

import com.tencent.blackkey.backend.crash.MOOCrashManager
import com.tencent.blackkey.backend.playback.AudioPlayerHostPlayProcess
import com.tencent.blackkey.backend.playback.timing.CloseTimingManager
import com.tencent.blackkey.backend.user.MOOUserManagerHost
import com.tencent.blackkey.bootstrap.InitStep
import com.tencent.blackkey.chain.Step
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.frameworks.usecase.UseCaseHandler
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.container.contracts.IInitChainLink
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import com.tencent.tme.platform.lifecycle.contracts.MainInterfaceCreatedEvent
import com.tencent.tme.platform.lifecycle.contracts.PermissionGrantedEvent
import com.tencent.tme.platform.lifecycle.contracts.LifecycleStage
import com.tencent.tme.platform.lifecycle.contracts.MainEntranceLoaded
import com.tencent.tme.platform.permission.PermissionManager
import io.reactivex.Completable

/**
 * A link of the startup chain: when its event is published it creates the managers of its phase,
 * in the given order, and records the phase in the StartupTimeRecorder.
 */
abstract class ManagerInitLink(
        private val phase: String,
        override val triggerLifecycleEvent: LifecycleEvent,
        private vararg val managers: Class<out IManager>
) : IInitChainLink {

    override fun createStep(modularContext: RuntimeContext): Step = InitStep(phase, Completable.fromAction {
        managers.forEach {
            modularContext.getManager(it)
            L.info(TAG, "[$phase] ${it.simpleName} created")
        }
        StartupTimeRecorder.mark(phase)
    })

    companion object {
        private const val TAG = "InitLink"
    }
}

/** The process started: the use-case handler every later step may run use cases on. */
class BootstrapInitLink : ManagerInitLink("bootstrap", LifecycleStage, UseCaseHandler::class.java)

/**
 * The process started, after the bootstrap: the crash manager (it uploads the logs of the last crash), the sleep timer
 * and the play host (it reports the songs played and counts trial plays), which each process keeps from its start.
 */
class EarlyInitLink : ManagerInitLink("early", LifecycleStage, MOOCrashManager::class.java, CloseTimingManager::class.java, AudioPlayerHostPlayProcess::class.java)

/** The main entrance loaded: what asks for permissions. */
class CoreInitLink : ManagerInitLink("core", MainEntranceLoaded, PermissionManager::class.java)

/** The required permissions are granted: the user host (the VIP and song-right pushes, the account's device binding). */
class MiddleInitLink : ManagerInitLink("middle", PermissionGrantedEvent, MOOUserManagerHost::class.java)

/** The main interface is created. */
class LateInitLink : ManagerInitLink("late", MainInterfaceCreatedEvent)

/** The main interface is created, after the late phase: the startup chain is done. */
class FinalInitLink : ManagerInitLink("final", MainInterfaceCreatedEvent)
