/*
 * Routes bridge traffic coming from a web view's JavaScript to per-scheme dispatchers, and manages
 * the engine's plugin registrations. At construction it registers itself in BridgeEngineRegistry
 * and builds one BridgeParseDispatcher for every scheme config class the runtime lists. Before
 * each request or event, reCheckConfig adds dispatchers for classes that joined that list since
 * construction. A request goes to the first dispatcher whose scheme prefix matches the URL, while
 * an event goes to every dispatcher in list order. Each dispatcher publishes its JS config service
 * to the shared ActionRegistry before handling, so the registry reports whichever service was
 * installed last.
 */
package com.tencent.jsengine.core

import android.view.View
import androidx.annotation.Keep
import com.tencent.jsengine.runtime.BaseEngineRuntime
import lib.jsbridge.engine.api.PluginConfigurator
import lib.jsbridge.engine.api.PluginLoader
import lib.jsbridge.engine.api.SchemeConfigurator
import lib.jsbridge.engine.base.BaseCompanion
import lib.jsbridge.engine.config.ActionRegistry
import lib.jsbridge.engine.config.SchemeConfig
import lib.jsbridge.engine.config.SchemeConfigEntity
import lib.jsbridge.engine.util.Logger
import org.json.JSONException
import org.json.JSONObject

@Keep
class BridgeEngine(engineRuntime: BaseEngineRuntime<out View>) :
    BaseEngine(engineRuntime),
    PluginLoader<BaseBridgeParser> {
    /**
     * Records the scheme config classes already turned into dispatchers. reCheckConfig compares
     * the runtime's list against it so each class is instantiated once. It is not cleared in
     * onDestroy.
     */
    private val tempConfigEntityCache = mutableListOf<SchemeConfigEntity>()

    /**
     * Null only until initCheckSchemeConfig runs in init. The order is creation order, which
     * decides which dispatcher wins when several schemes match a URL.
     */
    private var bridgeParseDispatcherList: MutableList<BridgeDispatcher>? = null

    /**
     * Defaults to true, so a request whose matched dispatcher fails is still reported as consumed
     * unless setForceConsumeRequest turns this off.
     */
    private var isForceConsumeOnDispatchFail: Boolean = true

    /**
     * Called with the unmodified URL when a forced consume happens; its Boolean result is ignored.
     */
    private var forceConsumeCallback: ((String) -> Boolean)? = null

    init {
        Logger.info(TAG , "[constructor] bindWebView hash:${engineRuntime.view?.hashCode()?:0}")
        BridgeEngineRegistry.register(this)
        initCheckSchemeConfig()
    }


    /**
     * Property initializers and init blocks run in declaration order, so this is still unassigned
     * while the init block above runs; code placed in init must not use it.
     */
    private val delegate: PluginConfigurator = engineRuntime.pluginConfigurator

    fun getPluginManager(): PluginConfigurator = engineRuntime.pluginConfigurator

    fun getSchemeManager(): SchemeConfigurator = engineRuntime.schemeConfigurator

    @Throws(JSONException::class)
    fun handleEvent(event: String, data: JSONObject) {
        // Picks up scheme config classes added to the runtime after construction, before anything
        // is dispatched.
        reCheckConfig()
        // Checked before any dispatcher calls registerJsService below, so it reflects whichever
        // service was registered last, possibly by an earlier call.
        if (!hasSettingJsEvent()) {
            Logger.warn(TAG, "[handleRequestFromJs] waring!due to doesn't set jsMethod template!")
        }
        // Every dispatcher receives the event, each first installing its own JS config service; a
        // JSONException from one stops the remaining ones.
        bridgeParseDispatcherList?.forEach {
            it.registerJsService()
            it.performEvent(event, data)
        }
    }

    fun handleRequestFromJs(url: String?): Boolean {
        Logger.debug(TAG,"[handleRequestFromJs] url:$url")
        reCheckConfig()
        if (url.isNullOrEmpty()) {
            Logger.error(TAG, "dispatch fail,due to url is empty!!!")
            return false
        }
        // 查找 当前url的dispatcher
        var bridgeDispatcher = bridgeParseDispatcherList?.firstOrNull { it.isUrlMatched(url) }
        if (bridgeDispatcher == null) {
            Logger.warn(TAG," dispatch fail ,due to dispatcher is empty")
            return false
        }
        // Registering here, before the template check, makes hasSettingJsMethod test this
        // dispatcher's service.
        bridgeDispatcher?.registerJsService()
        // The scheme's replacement pair, if any, rewrites the URL before parsing; the
        // force-consume path still logs and passes on the original.
        var newUrl = bridgeDispatcher?.replaceUrl(url) ?: url
        if (!hasSettingJsMethod()) {
            Logger.warn(TAG," waring! request engine doesn't set jsMethod template!")
        }
        if (bridgeDispatcher?.performRequest(newUrl) == true) {
            return true
        } else if(isForceConsumeOnDispatchFail) {
            Logger.warn(TAG," waring! dispatch fail, request engine force consume request. url:$url")
            forceConsumeCallback?.invoke(url)
            return true
        }
        return false
    }

    fun loadUrl(url: String?) {
        if (!url.isNullOrEmpty()) {
            // Stored so each RequestInfo built later can carry the page's original URL; null or
            // empty input is ignored.
            engineRuntime.loadOriginalUrl = url
            engineRuntime.load(url)
        }
    }

    /**
     * 主动释放对象
     */
    fun onDestroy() {
        // Order: leave the registry, clear process-wide action state, let each dispatcher release
        // its root parser, then reset the runtime's configurators. Because the entity cache is
        // kept, a later reCheckConfig adds dispatchers only for classes never seen before.
        BridgeEngineRegistry.unregister(this)
        ActionRegistry.clear()
        bridgeParseDispatcherList?.forEach {
            it.onDestroy()
        }
        bridgeParseDispatcherList?.clear()
        engineRuntime.pluginConfigurator.reset()
        engineRuntime.schemeConfigurator.reset()
    }


    fun setForceConsumeRequest(isForceConsume: Boolean, forceConsumeCallback:((String) -> Boolean)? = null) {
        this.isForceConsumeOnDispatchFail = isForceConsume
        this.forceConsumeCallback = forceConsumeCallback
    }

    /*---- plugin loader start -------*/
    override fun addAction(nameSpace: String, actionCLs: Class<out BaseBridgeParser>) {
        delegate.addAction(nameSpace, actionCLs)
    }

    override fun addActionMap(newActionMap: Map<String, Class<out BaseBridgeParser>>) {
        delegate.addActionMap(newActionMap)
    }

    override fun addEvent(eventName: String) {
        delegate.addEvent(eventName)
    }

    override fun addPlugin(
        nameSpace: String,
        pluginCls: Class<out BaseBridgeParser>
    ) {
        delegate.addPlugin(nameSpace, pluginCls)
    }

    override fun addPluginMap(newPluginMap: Map<String, Class<out BaseBridgeParser>>) {
        delegate.addPluginMap(newPluginMap)
    }

    override fun getActionMap(): MutableMap<String, Class<out BaseBridgeParser>> {
        return delegate.actionMap
    }

    override fun getPluginMap(): MutableMap<String, Class<out BaseBridgeParser>> {
        return delegate.pluginMap
    }

    override fun removeAction(actionCls: Class<out BaseBridgeParser>) {
        delegate.removeAction(actionCls)
    }

    override fun removeEvent(eventName: String) {
        delegate.removeEvent(eventName)
    }

    override fun removePlugin(pluginCls: Class<out BaseBridgeParser>) {
        delegate.removePlugin(pluginCls)
    }
    /*---- plugin loader end -------*/


    private fun hasSettingJsEvent() : Boolean {
        val jsConfigService = ActionRegistry.currentJsConfigService()
        // True only when a service is registered and its event template is non-null and non-empty.
        return !jsConfigService?.jsEventTemplate().isNullOrEmpty()
    }

    private fun hasSettingJsMethod() : Boolean {
        val jsConfigService = ActionRegistry.currentJsConfigService()
        return !jsConfigService?.jsMethodTemplate().isNullOrEmpty()
    }

    /**
     * Each class must have a no-arg constructor and produce a SchemeConfig; otherwise newInstance
     * or the cast throws out of the BridgeEngine constructor.
     */
    private fun initCheckSchemeConfig() {
        val schemeClsList = engineRuntime.schemeConfigClsList
        Logger.info("BridgeEngine","[initCheckSchemeConfig] schemeList size:${schemeClsList.size}")
        val bridgeList = schemeClsList.map {
            val schemeConfig = it.newInstance() as SchemeConfig
            val configCls = schemeConfig.scheme
            tempConfigEntityCache.add(SchemeConfigEntity(configCls, it, true))
            BridgeParseDispatcher(engineRuntime, schemeConfig)
        }
        bridgeParseDispatcherList = bridgeList.toList().toMutableList()
        Logger.debug(TAG, "[initCheckSchemeConfig]dispatcher size:${bridgeParseDispatcherList?.size}")
    }

    private fun reCheckConfig() {
        val schemeClsList = engineRuntime.schemeConfigClsList
        val originList = tempConfigEntityCache.map {
            it.configClass
        }
        Logger.debug(TAG, "[reCheckConfig] schemeClsList:${schemeClsList.size} cacheClsList:${originList.size}")
        // Example: with list [A, B, C] and A already recorded in the cache, this yields [B, C],
        // each instantiated once and appended after the existing dispatchers.
        val newBridgeSchemeClsList = schemeClsList.filterNot { originList.contains(it) }
        newBridgeSchemeClsList.forEach {
            val schemeConfig = it.newInstance() as SchemeConfig
            val configCls = schemeConfig.scheme
            tempConfigEntityCache.add(SchemeConfigEntity(configCls, it, true))
            val parser = BridgeParseDispatcher(engineRuntime, schemeConfig)
            // The list is assigned in init before any call can reach here.
            bridgeParseDispatcherList?.add(parser)
        }
        Logger.debug(TAG, "[reCheckConfig] bridgeParseDispatcherList:${bridgeParseDispatcherList?.size} ")
    }

    companion object : BaseCompanion() {
        private const val TAG = "BridgeEngine"
    }

}
