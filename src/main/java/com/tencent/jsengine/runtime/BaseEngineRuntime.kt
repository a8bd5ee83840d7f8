/*
 * Holds the view, activity and fragment behind weak references, so the runtime does not keep them
 * alive. It exposes scheme and plugin configurators, which are created lazily from a provider
 * built on this object as the owner of its ConfigStore. Subclasses implement webLoad, and load
 * passes them the current view, which may be null once collected.
 */
package com.tencent.jsengine.runtime

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import lib.jsbridge.engine.api.PluginConfigurator
import lib.jsbridge.engine.api.SchemeConfigurator
import lib.jsbridge.engine.config.SchemeConfig
import lib.jsbridge.engine.config.SchemeConfigEntity
import lib.jsbridge.engine.config.store.ConfigStore
import lib.jsbridge.engine.config.store.ConfiguratorProvider
import lib.jsbridge.engine.config.store.ConfiguratorStoreOwner
import java.lang.ref.WeakReference

/**
 * 视图运行时，提供配置项与脚本加载
 */
@Keep
abstract class BaseEngineRuntime<Wv>(webView: Wv?, activity: Activity? = null, fragment: Fragment? = null) :
    ConfiguratorStoreOwner {

    private val mWebView = WeakReference<Wv?>(webView)
    private val mActivity = WeakReference(activity)
    /**
     * The application context is kept strongly; it stays null when no activity is given.
     */
    private val mContext = activity?.applicationContext
    private val mFragment = WeakReference(fragment)

    var loadOriginalUrl:String? = null

    private val configStore: ConfigStore by lazy {
        ConfigStore()
    }

    private val engineConfiguratorProvider by lazy {
        ConfiguratorProvider.create(this)
    }
    val schemeConfigurator:SchemeConfigurator by lazy {
        engineConfiguratorProvider[SchemeConfigurator::class.java]
    }

    val pluginConfigurator:PluginConfigurator by lazy {
        engineConfiguratorProvider[PluginConfigurator::class.java]
    }

    /**
     * Computed on first access and cached, so later configurator changes are not reflected.
     */
    val schemeConfigClsList: List<Class<out SchemeConfig>> by lazy {
        schemeConfigurator.configClasses()
    }

    val schemeConfigEntityList: List<SchemeConfigEntity> by lazy {
        schemeConfigurator.configEntities()
    }

    protected abstract fun webLoad( webView: Wv? , script:String)

    val view: Wv?
        get() = mWebView.get()

    val context:Context?
        get() = mContext

    val activity: Activity?
        get() = mActivity.get()

    val fragment: Fragment?
        get() = mFragment.get()

    /**
     * @param script script to execute in the view
     */
    fun load(script:String){
        webLoad(view,script)
    }

    fun destroy(){
        // Only the config store is cleared; cached configurators and lists stay in memory.
        configStore.clear()
    }

    override fun getConfiguratorStore(): ConfigStore? {
        return configStore
    }

    companion object {
        private const val TAG = "BaseEngineRuntime"
    }
}
