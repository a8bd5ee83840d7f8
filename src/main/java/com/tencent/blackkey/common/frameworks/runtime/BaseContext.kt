/*
 * Serves as the single process-wide runtime context: it wraps the Application, allows only one
 * instance, and creates, caches and tears down managers and configs on demand. Managers come from
 * a lazily built factory whose class mapping merges injected initializers with the supplied one.
 * Each new manager is stored in a concurrent map and announced to waiters through a per-class
 * subject. A per-key lock pool serializes creation, lookup and destruction for each manager class.
 * The static accessors return the registered instance, so construction must finish before any of
 * them is called.
 */
package com.tencent.blackkey.common.frameworks.runtime

import android.annotation.SuppressLint
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import com.tencent.blackkey.backend.frameworks.statistics.DefaultTrackerConfig
import com.tencent.blackkey.backend.frameworks.statistics.ITracker
import com.tencent.blackkey.backend.frameworks.statistics.ITrackerConfig
import com.tencent.blackkey.backend.frameworks.statistics.StatisticsTracker
import com.tencent.blackkey.common.frameworks.moduler.IConfig
import com.tencent.blackkey.common.frameworks.moduler.IDependant
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.ITrimable
import com.tencent.blackkey.common.frameworks.moduler.Import
import com.tencent.blackkey.common.frameworks.moduler.None
import com.tencent.blackkey.common.utils.CallbackRegistry
import com.tencent.blackkey.data.storage.TrackerDatabase
import com.tencent.tme.platform.inject.contracts.IInjectMulti
import com.tencent.tme.platform.inject.contracts.ensureInjectProvider
import com.tencent.tme.platform.lifecycle.contracts.LifecycleDispatcher
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Predicate
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

open class BaseContext(
        override val rootContext: Application,
        override val processInfo: ProcessInfo,
        final override val env: AppEnv,
        modules: List<ModuleRegistrar>,
        private val configMapping: ConfigMappingInitializer,
        val managerMappingInitializer: ManagerMappingInitializer
) : ContextWrapper(rootContext), RuntimeContext {
    init {
        // The counter is incremented before the check, so a second construction throws, and the
        // count stays above one even after that failure.
        if (BaseContext.instanceCount.incrementAndGet() > 1) {
            throw IllegalStateException("AppContext instance exists!")
        }

        // This runs after the count was raised, so a rejected Application still uses up the single
        // allowed instance.
        if (rootContext !is IModularContextProvider) {
            throw IllegalArgumentException("${rootContext::class.java} must implements IModularContextProvider")
        }

        // The static accessors work from this point, before any lazy member has been built.
        sContext = this

        applicationContext.registerComponentCallbacks(object : ComponentCallbacks2 {
            override fun onLowMemory() {
            }

            override fun onConfigurationChanged(newConfig: Configuration) {
            }

            override fun onTrimMemory(level: Int) {
                // `managers` is a snapshot copy, so managers destroyed while the trim level is
                // forwarded do not disturb the iteration.
                this@BaseContext.managers.filterIsInstance<ITrimable>().forEach { it.onTrimMemory(level) }
            }
        })
    }

    @Suppress("UNCHECKED_CAST")
    internal val managerMap = ConcurrentHashMap<Class<*>, IManager>()

    /**
     * Holds one subject per class. It is filled by waitManager and receives onNext when getManager
     * or a remote creation produces that class.
     */
    internal val managerWaiters = ConcurrentHashMap<Class<*>, Subject<IManager>>()

    /**
     * Holds one cached Single per class, either wrapping an existing local manager or coming from
     * the factory's remote creation.
     */
    internal val remoteManagerMap = ConcurrentHashMap<Class<*>, Single<out IManager>>()

    private val configCache = ConcurrentHashMap<Class<*>, Any>()

    /**
     * Built on the first getConfig call. onInjected on the merged initializer only forwards to the
     * supplied mapping.
     */
    private val configFacade by lazy {
        val configInitializer = getConfigInitializer(configMapping)

        configInitializer.onInjected(this)

        return@lazy ConfigFacade(configInitializer)
    }

    override val managerLoadInterceptors = CallbackRegistry<RuntimeContext.ManagerLoadInterceptor>()

    override val lifecycleDispatcher = LifecycleDispatcher(CallbackRegistry())

    override val topActivityOwner = TopActivityOwner(rootContext)

    override val storage by lazy {
        TrackerDatabase(applicationContext, env.externalStorageRootDirName)
    }

    /**
     * Built on the first getManager or getRemoteManager that needs creation, from injected and
     * supplied manager mappings plus the module registrars.
     */
    open val appManagerFactory: RuntimeContext.ManagerFactory by lazy {
        val managerInitializer = getManagerInitializer(managerMappingInitializer)

        managerInitializer.onInjected(this)

        return@lazy ManagerFactoryImpl(managerInitializer, modules)
    }

    override val debugger by lazy {
        object : IDebugger {
            override fun onEvent(ev: Any) {
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override val tracker: ITracker by lazy {
        // Uses the injected ITrackerConfig only when exactly one exists. Zero, two or more fall
        // back to DefaultTrackerConfig.
        ensureInjectProvider(this)
                .getInjector(ITrackerConfig::class.java)
                .let {
                    return@let if (it.size == 1) it.first() else DefaultTrackerConfig()
                }
                .apply {
                    onInjected(this@BaseContext)
                }
                .let {
                    return@let StatisticsTracker(applicationContext, it)
                }
    }

    override val appInstallInfo by lazy {
        AppInstallInfo(this, env)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : IManager> getManager(c: Class<T>): T {
        return lockPool.runLocked(c) {
            // Interceptors run in order, and the first non-null result is thrown as an exception,
            // aborting the load before any lookup or creation.
            managerLoadInterceptors.query { list -> list.asSequence().map { it.intercept(c) }.firstOrNull { it != null }?.let { throw it } }

            var manager = managerMap[c]
            if (manager == null) {
                // A missing creator throws IllegalArgumentException. onCreate runs inside the
                // per-class lock before the manager is stored.
                manager = appManagerFactory.createManager(c, this) ?: throw IllegalArgumentException("no creator found for $c")

                manager.onCreate(this)

                // The manager is stored before waiters are notified, so waitManager's takeUntil
                // predicate already sees the key and completes after this emission.
                managerMap[c] = manager

                // notify those who are waiting
                managerWaiters[c]?.onNext(manager)
            }

            return@runLocked manager
        } as T
    }

    /**
     * Returns a copy, so callers can iterate while managers are added or destroyed.
     */
    val managers: List<IManager>
        @Suppress("MemberVisibilityCanPrivate")
        get() = ArrayList(managerMap.values).toList()

    /**
     * The entry is removed under its lock, then dependents are found afterwards. Example: if B
     * depends on A and C depends on B, destroying A destroys B, whose call then destroys C.
     */
    override fun <T : IManager> destroyManager(c: Class<T>) {
        lockPool.runLocked(c) { managerMap.remove(c)?.apply { remoteManagerMap.remove(c); onDestroy(this@BaseContext) } }

        // recursively remove all manager that depends on the removed manager
        managerMap.filter { (_, m) -> m is IDependant && m.getDependsOn().contains(c) }.keys.forEach { destroyManager(it as Class<IManager>) }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : IManager> getRemoteManager(c: Class<T>): Single<T> {
        return lockPool.runLocked(c) {
            // An existing local manager replaces any cached Single, so callers get that instance
            // directly.
            managerMap[c]?.let {
                remoteManagerMap.put(c, Single.just(it))
            }

            // Without a remote creator, this falls back to a deferred getManager that runs only
            // when the Single is subscribed.
            return@runLocked remoteManagerMap.getOrPut(c) {
                appManagerFactory.createRemoteManager(c, this)?.doOnSuccess {
                    it.onCreate(this)
                    // notify those who are waiting
                    managerWaiters[c]?.onNext(it)
                } ?: Single.fromCallable { getManager(c) }
            } as Single<T>
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : IManager> peekManager(c: Class<T>): T? {
        // Never creates a manager; it returns null when none is stored or when the stored one is
        // not a T.
        return lockPool.runLocked(c) {
            managerMap[c] as? T
        }
    }

    @Suppress("UNCHECKED_CAST")
    open fun <T : IManager> waitManager(c: Class<T>): Observable<T> {
        // The subject is seeded with an existing manager if there is one. takeUntil completes
        // right after an item arrives while the class is in managerMap. A manager delivered only
        // through getRemoteManager is not stored there, so the stream stays open.
        return lockPool.runLocked(c) { managerWaiters.getOrPut(c) { managerMap[c]?.let { BehaviorSubject.createDefault(it) } ?: BehaviorSubject.create<IManager>() } }
                .takeUntil(Predicate { lockPool.runLocked(c) { managerMap.containsKey(c) } }) as Observable<T>
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getConfig(clazz: Class<T>, function: (() -> T)?): T {
        // Lookup order: the facade, then the class's Import defaultImpl built by its no-arg
        // constructor unless it is None. IConfig results get onCreated. If nothing matches, it
        // throws. Results are cached per class.
        return configCache.getOrPut(clazz) {
            (configFacade.createConfig(clazz, function) ?:
                    clazz.getAnnotation(Import::class.java)?.defaultImpl?.java?.takeIf { it != None::class.java }?.newInstance())
                    ?.apply {
                        (this as? IConfig)?.onCreated(this@BaseContext)
                    } ?: throw IllegalStateException("no creator found for $clazz")
        } as T
    }

    /**
     * The wrapper applies each injected initializer first and the supplied one last, on the same
     * mutable mapping.
     */
    private fun getConfigInitializer(custom: ConfigMappingInitializer): ConfigMappingInitializer {
        return object : ConfigMappingInitializer {

            val injected = ensureInjectProvider(this@BaseContext)
                    .getInjector(ConfigMappingInitializer::class.java).onEach {
                        (it as IInjectMulti).onInjected(this@BaseContext)
                    }

            override fun initiateMapping(mapping: MutableMap<Class<*>, Class<*>>) {
                injected.forEach {
                    it.initiateMapping(mapping)
                }

                custom.initiateMapping(mapping)
            }

            override fun onInjected(context: Context) {
                custom.onInjected(context)
            }
        }
    }

    /**
     * Mirrors getConfigInitializer for manager classes. Injected initializers are cast to
     * IInjectMulti and receive onInjected once, when the wrapper is created.
     */
    private fun getManagerInitializer(custom: ManagerMappingInitializer): ManagerMappingInitializer {
        return object : ManagerMappingInitializer {
            val injected = ensureInjectProvider(this@BaseContext)
                    .getInjector(ManagerMappingInitializer::class.java).onEach {
                        (it as IInjectMulti).onInjected(this@BaseContext)
                    }

            override fun initiateMapping(mapping: MutableMap<Class<out IManager>, Class<out IManager>>) {
                injected.forEach {
                    it.initiateMapping(mapping)
                }

                custom.initiateMapping(mapping)
            }

            override fun onInjected(context: Context) {
                custom.onInjected(context)
            }
        }
    }

    /**
     * Keyed by manager class. Each key's lock object is kept for the life of the context.
     */
    private val lockPool = LockPool()

    // hands out one lock object per key
    private class LockPool {

        private val locks = ConcurrentHashMap<Any, Any>()

        // synchronized is reentrant, so a block that calls back into runLocked with the same key
        // on the same thread does not deadlock.
        fun <T> runLocked(key: Any, block: () -> T): T {
            val lock = locks.getOrPut(key) { Any() }

            synchronized(lock) {
                return block.invoke()
            }
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Suppress("ObjectPropertyName")
        private lateinit var sContext: BaseContext

        private val instanceCount = AtomicInteger(0)

        @JvmStatic
        fun from(context: Context): BaseContext {
            // Any other context is resolved through its application's modularContext, which must
            // be a BaseContext, or the cast fails.
            if (context is BaseContext) {
                return context
            }
            val provider = context.applicationContext as? IModularContextProvider
                    ?: throw IllegalArgumentException("${context.applicationContext::class.java} must implements IModularContextProvider")
            return provider.modularContext as BaseContext
        }

        /**
         * Reading this before any construction throws, because sContext is a lateinit.
         */
        val instance: BaseContext
            @JvmName("instanceOf")
            get() {
                return sContext
            }

        /**
         * This and the following accessors are Java-visible aliases that all return `instance`.
         */
        @JvmStatic
        fun get(): BaseContext = instance

        @JvmStatic
        fun getInstance(): BaseContext = instance

        @JvmStatic
        fun instance(): BaseContext = instance

        @JvmStatic
        fun current(): BaseContext = instance
    }

}
