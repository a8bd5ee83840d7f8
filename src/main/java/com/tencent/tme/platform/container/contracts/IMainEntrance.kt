package com.tencent.tme.platform.container.contracts

import android.app.Application
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.tme.platform.permission.PermissionManager
import io.reactivex.Completable

/**
 * 每个主进程的入口对应一个实现
 */
interface IMainEntrance{
    /**
     * 必须实现这个方法来初始化modularContext
     */
    fun onCreateContext(application: Application): RuntimeContext

    /**
     * Added to the container's InitChain in list order during AppContainer construction.
     */
    val initChainLinks: List<IInitChainLink>
    /**
     * who load before lifecycle stage
     */
    val processStartedBeforeHook: Completable?
        get() = null

    /**
     * who load before main entrance onLoad
     */
    val mainEntranceLoadedBeforeHook: Completable?
        get() = null

    /**
     * who load before permission check
     */
    val permissionGrantedBeforeHook: Completable?
        get() = null

    val requiredPermissionGroup: PermissionManager.PermissionGroup

    fun onLoad(modularContext: RuntimeContext)
}
