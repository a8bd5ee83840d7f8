/*
 * Holds one remote JSON config, fetched through the service and method named in the companion
 * object, and keeps it in step across processes. In the main process, onCreate refreshes the
 * config and registers its observe() stream as an inter-process sender under EVENT_ON_UPDATE. In a
 * sub process, onCreate loads the config from cache and reloads it from cache whenever that event
 * arrives. Each process logs every config event and all top-level entries. valueOf reads string
 * values with a fallback.
 */
package com.tencent.blackkey.backend.config

import com.google.gson.JsonObject
import com.tencent.blackkey.backend.adapters.ipc.annotations.MultipleProcess
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.frameworks.config.ConfigEvent
import com.tencent.blackkey.backend.usecases.event.EventInterProcessSync
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.utils.RxSubscribeHelper
import io.reactivex.disposables.CompositeDisposable
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent

/**
 * 配置管理
 */
class UniteConfigManager : IManager {

    /**
     * Collects the inter-process registrations made in onCreate so that onDestroy can clear them.
     */
    private val disposable = CompositeDisposable()

    /**
     * Created on first access, which is the subscription in schedulePrintConfig during onCreate.
     */
    val uniteConfig by lazy {
        RemoteConfig(
            service = UNITE_CONFIG_MODULE,
            method = UNITE_CONFIG_METHOD,
            type = JsonObject::class.java
        )
    }

    override fun onCreate(context: RuntimeContext) {
        // Subscribed before refresh or loadFromCache runs, so the logger is already in place for
        // the events they cause.
        schedulePrintConfig()
        // A process that is neither main nor sub gets only the logging subscription and never
        // loads the config.
        when {
            context.processInfo.isMainProcess() -> {
                uniteConfig.refresh()

                disposable.add(BaseContext.getInstance().getManager(EventInterProcessSync::class.java)
                    .registerSender(
                        clazz = UniteConfigManager::class.java,
                        observable = uniteConfig.observe(),
                        id = EVENT_ON_UPDATE
                    ))
            }
            context.processInfo.isSubProcess() -> {
                uniteConfig.loadFromCache()

                // The handler ignores the event's payload and rereads the cache instead.
                disposable.add(BaseContext.getInstance().getManager(EventInterProcessSync::class.java)
                    .registerHandlerDisposable(
                        clazz = UniteConfigManager::class.java,
                        handler = { _, eventKey, _ ->
                            if (eventKey == EVENT_ON_UPDATE) {
                                L.info("", "[onEvent] from main process")
                                uniteConfig.loadFromCache()
                            }
                        }
                    ))
            }
        }
    }

    override fun onDestroy(context: RuntimeContext) {
        disposable.clear()
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    private fun schedulePrintConfig() {
        RxSubscribeHelper.subscribe(uniteConfig.observe(), { event: ConfigEvent ->
            L.info("", "[onEvent] ${DoubanFMContext.getInstance().processInfo.processName()} ${event.event}")

            // Logs every top-level key with its JSON text, and only when a value is present.
            uniteConfig.value()?.apply {
                for (key in keySet()) {
                    L.info("", "[onEvent] entity $key: ${get(key).toString()}")
                }
            }

        })
    }

    @MultipleProcess
    fun valueOf(key: String, default: String = ""): String {
        // Examples: for the value {"a":"x"}, valueOf("a") returns "x". A missing key or a null
        // config returns default. A value that Gson cannot read as a string, such as an object or
        // JSON null, throws in asString and is caught here, also giving default.
        return runCatching {
            uniteConfig.value()?.let {
                it[key]?.asString
            } ?: default
        }.getOrDefault(default)
    }


    companion object {
        const val UNITE_CONFIG_METHOD = "QueryUniteConfig"
        const val UNITE_CONFIG_MODULE = "fm.mooConfig.MooUniteConfigServerV2"

        const val EVENT_ON_UPDATE = "EVENT_ON_UPDATE"
    }
}
