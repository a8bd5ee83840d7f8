/*
 * Supplies the app container with its startup contract: the init chain links, optional hooks for
 * three container stages, the permission group, and the factory for the app-wide context.
 * onCreateContext initialises the third-party push globals and returns a new DoubanFMContext.
 * processStartedBeforeHook reads process info through DoubanFMContext.getInstance(), so it depends
 * on that instance being reachable whenever the getter is read.
 */
package com.talderex.radio

import android.app.Application

import androidx.annotation.Keep

import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.policy.pandora.PandoraManager
import com.tencent.blackkey.backend.startup.BootstrapInitLink
import com.tencent.blackkey.backend.startup.CoreInitLink
import com.tencent.blackkey.backend.startup.EarlyInitLink
import com.tencent.blackkey.backend.startup.FinalInitLink
import com.tencent.blackkey.backend.startup.LateInitLink
import com.tencent.blackkey.backend.startup.MiddleInitLink
import com.tencent.blackkey.backend.startup.step.pandora.PandoraConnectStep
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.container.contracts.IInitChainLink
import com.tencent.tme.platform.container.contracts.IMainEntrance
import com.tencent.tme.platform.permission.PermissionManager
import com.tencent.tme.platform.push.impl.ThirdPartyPushGlobal
import task.chain.BeforeHook

/**
 * @description 入口Entrance
 */
@Keep
class MainEntrance : IMainEntrance {
    /**
     * Built once when MainEntrance is constructed; the list order runs bootstrap, early, core,
     * middle, late, final.
     */
    override val initChainLinks: List<IInitChainLink> = listOf(
        BootstrapInitLink(),
        EarlyInitLink(),
        CoreInitLink(),
        MiddleInitLink(),
        LateInitLink(),
        FinalInitLink())

    /**
     * Defers to the interface default, so this class adds no hook of its own here.
     */
    override val mainEntranceLoadedBeforeHook: BeforeHook?
        get() = super.mainEntranceLoadedBeforeHook

    /**
     * Also defers to the interface default.
     */
    override val permissionGrantedBeforeHook: BeforeHook?
        get() = super.permissionGrantedBeforeHook

    /**
     * Evaluated on every read. Both branches look up PandoraManager, so the manager is obtained in
     * every process. Only the main process gets the connect hook; any other process gets null.
     */
    override val processStartedBeforeHook: BeforeHook?
        get() = if (DoubanFMContext.getInstance().processInfo.isMainProcess) {
            BaseContext.getInstance().getManager(PandoraManager::class.java)
            PandoraConnectStep.createHook()
        } else {
            BaseContext.getInstance().getManager(PandoraManager::class.java)
            null
        }

    companion object {
        const val TAG = "MainEntrance"
    }

    override val requiredPermissionGroup: PermissionManager.PermissionGroup = PermissionManager.PermissionGroup("")

    override fun onCreateContext(application: Application): BaseContext {
        // Push globals are set up with the Application before the context object is created.
        ThirdPartyPushGlobal.initGlobal(application)
        return DoubanFMContext(application)
    }

    override fun onLoad(context: RuntimeContext) {
        // Logging only; no other work happens at load.
        L.info(TAG, "[onLoad]")
    }
}
