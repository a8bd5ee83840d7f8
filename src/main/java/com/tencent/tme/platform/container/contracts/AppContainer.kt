/*
 * Boots the app as a process-wide singleton that create() builds once. The constructor wires three
 * things: an InitChain from the main entrance's links, a lifecycle loader fed by a reflectively
 * loaded Hologram provider, and an interceptor that refuses managers whose @LifecycleAware event
 * has not loaded. Every event dispatched on the runtime goes to the loader, then to the init
 * chain. create() dispatches LifecycleStage, calls onLoad, dispatches MainEntranceLoaded and, if
 * every required permission is already held, PermissionGrantedEvent, with each stage able to wait
 * on an optional hook. Otherwise ensureRequiredPermissions requests the permissions and dispatches
 * PermissionGrantedEvent on success.
 */
package com.tencent.tme.platform.container.contracts

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.base.lifecycle.loader.core.impl.LifecycleLoadController
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.container.impl.InitChain
import com.tencent.tme.platform.container.impl.ModularLifecycleLoader
import com.tencent.tme.platform.lifecycle.contracts.ILifecycleAware
import com.tencent.tme.platform.lifecycle.contracts.ILifecycleProvider
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import com.tencent.tme.platform.lifecycle.contracts.MainInterfaceCreatedEvent
import com.tencent.tme.platform.lifecycle.contracts.PermissionGrantedEvent
import com.tencent.tme.platform.lifecycle.contracts.LifecycleStage
import com.tencent.tme.platform.lifecycle.contracts.MainEntranceLoaded
import com.tencent.tme.platform.permission.PermissionManager
import io.reactivex.Completable
import io.reactivex.Single

/**
 * 用来装载app的容器（？）提供和android本身的接口和这种事
 */



/**
 * 单例，作为应用初始化的入口，只负责管理各个阶段
 */
class AppContainer private constructor(
        override val modularContext: RuntimeContext,
        override val mainEntrance: IMainEntrance
) : IAppContainer {
    /**
     * Tracks which lifecycle events have loaded; the manager interceptor reads it on every manager
     * load.
     */
    private val mLifecycleLoader: LifecycleLoadController
    private val mManagerInterceptor: RuntimeContext.ManagerLoadInterceptor
    /**
     * Only create() sets this, when all permissions were held at startup;
     * ensureRequiredPermissions then completes at once.
     */
    private var requiredPermissionGranted = false
    /**
     * Dispatched from ContainerActivity once required permissions are ensured, so MainInterfaceCreatedEvent
     * follows the main activity's permission check.
     */
    override fun onMainInterfaceCreated(context: Context) {
        modularContext.lifecycleDispatcher.dispatch(MainInterfaceCreatedEvent)
    }

    private val initChain: InitChain

    init {
        // Links are added in the main entrance's list order, before the dispatcher observer is
        // registered.
        this.initChain = InitChain(this.modularContext).apply {
            mainEntrance.initChainLinks.forEach {
                this.addLink(it)
            }
        }
        mLifecycleLoader = LifecycleLoadController(ModularLifecycleLoader(modularContext), object : LifecycleLoadController.LogPrinter {
            override fun i(tag: String, message: String) {
                L.info(tag, message)
            }
        })
        // Refuses to load a manager whose required lifecycle event has not been loaded
        mManagerInterceptor = object : RuntimeContext.ManagerLoadInterceptor {
            // Returning a Throwable vetoes the load and null allows it. For example, a manager
            // annotated with MainEntranceLoaded that is requested while only LifecycleStage has
            // loaded gets a LifecycleNotLoadedException listing the loaded event classes.
            override fun <T : IManager> intercept(clazz: Class<T>): Throwable? {
                val classLifecycleAware = clazz.getAnnotation(LifecycleAware::class.java)
                if (classLifecycleAware != null) {
                    val loadedEvents = mLifecycleLoader.getLoadedEvents()
                    // Matching is by exact runtime class, so an event of a subclass does not
                    // satisfy the requirement.
                    if (!loadedEvents.any { it.javaClass == classLifecycleAware.event.java }) {
                        return LifecycleNotLoadedException(loadedEvents.map { it.javaClass }, classLifecycleAware.event.java, clazz)
                    }
                }
                return null
            }
        }
        // Assigned here as well as in create(), so instance is set before the provider is loaded
        // and observers are registered.
        instance = this
        // The provider class is "<package>.Hologram" from the app's package; if that class is
        // missing or is not an ILifecycleProvider, construction throws.
        mLifecycleLoader.addProvider(
                Class.forName(modularContext.rootContext.packageName + ".Hologram")
                        .newInstance() as ILifecycleProvider
        )
        modularContext.managerLoadInterceptors.add(mManagerInterceptor)
        // For each event, the loader is updated before the init chain runs its links for that
        // event.
        modularContext.lifecycleDispatcher.observers().register(object : ILifecycleAware {
            override fun onLifeCycle(event: LifecycleEvent) {
                mLifecycleLoader.onLifecycle(event)
                initChain.init(event)
            }
        })
        L.info("AppContainer", "initiated. " + android.os.Process.myPid() + "---v" + modularContext.env.versionName + "r" + modularContext.env.revision)
    }

    /**
     * 确保必要的权限
     */
    override fun ensureRequiredPermissions(activity: FragmentActivity): Completable {
        // Set only when create() found every permission already granted; in that case no request
        // is made.
        if(requiredPermissionGranted){
            return Completable.complete()
        }else{
            // If the request errors, the error reaches the subscriber and no event is dispatched.
            return FrameworkRuntime.from(activity)
                    .getManager(PermissionManager::class.java)
                    .request(activity, mainEntrance.requiredPermissionGroup)
                    .doOnComplete {
                        // PermissionGrantedEvent is dispatched only after the request completes
                        // successfully.
                        modularContext.lifecycleDispatcher.dispatch(PermissionGrantedEvent)
                    }
        }
    }

    override fun permissionGranted(context: Context): Boolean {
       // Reads the current grant state directly, independent of requiredPermissionGranted.
       return  mainEntrance.requiredPermissionGroup.isAllGranted(context)
    }

    companion object {
        /**
         * Reading this before create() runs throws UninitializedPropertyAccessException.
         */
        lateinit var instance: IAppContainer
        fun create(modularContext: RuntimeContext, mainEntrance: IMainEntrance): IAppContainer {
            L.info("AppContainer", "oncreate appcontainer")
            // A second call throws, so at most one container exists per process.
            if (::instance.isInitialized) {
                throw IllegalArgumentException("已经初始化了")
            }
            return AppContainer(modularContext, mainEntrance).also { container ->
                this.instance = container
                // With no hooks, every stage is dispatched synchronously on the calling thread.
                // The order is LifecycleStage, onLoad, MainEntranceLoaded, then PermissionGrantedEvent if
                // granted.
                if (mainEntrance.processStartedBeforeHook == null && mainEntrance.mainEntranceLoadedBeforeHook == null && mainEntrance.permissionGrantedBeforeHook == null) {
                    container.modularContext.lifecycleDispatcher.dispatch(LifecycleStage)
                    mainEntrance.onLoad(modularContext)
                    container.modularContext.lifecycleDispatcher.dispatch(MainEntranceLoaded)
                    // When not all permissions are granted, PermissionGrantedEvent is left to
                    // ensureRequiredPermissions.
                    if(mainEntrance.requiredPermissionGroup.isAllGranted( modularContext.rootContext)){
                        container.requiredPermissionGranted =true
                        container.modularContext.lifecycleDispatcher.dispatch(PermissionGrantedEvent)
                    }
                } else {
                    // Each hook Completable is turned into a Single, so the next stage waits until
                    // the hook completes, and an absent hook passes straight through. Stages after
                    // a hook run on the thread where that hook completes. The chain has no error
                    // handler, so a hook that errors stops all later stages.
                    Single.just(true)
                            .flatMap {
                                mainEntrance.processStartedBeforeHook?.toSingle { true }
                                        ?: Single.just(true)
                            }
                            .map {
                                container.modularContext.lifecycleDispatcher.dispatch(LifecycleStage)
                            }
                            .flatMap {
                                mainEntrance.mainEntranceLoadedBeforeHook?.toSingle { true }
                                        ?: Single.just(true)
                            }
                            .map {
                                mainEntrance.onLoad(modularContext)
                                container.modularContext.lifecycleDispatcher.dispatch(MainEntranceLoaded)
                            }
                            .flatMap {
                                mainEntrance.permissionGrantedBeforeHook?.toSingle { true }
                                        ?: Single.just(true)
                            }
                            .map {
                                if (mainEntrance.requiredPermissionGroup.isAllGranted(modularContext.rootContext)) {
                                    L.info("AppContainer", "permission granted")
                                    container.requiredPermissionGranted = true
                                    container.modularContext.lifecycleDispatcher.dispatch(PermissionGrantedEvent)
                                }
                            }.subscribe()
                }
            }
        }
    }
}
