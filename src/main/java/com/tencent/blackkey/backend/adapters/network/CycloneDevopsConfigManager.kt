/*
 * Keeps a table from host type to EnvItem for switching developer environments. It saves the table
 * as JSON in MMKV and copies its keys into the custom map of one fixed host entry in the Cyclone
 * CGI domain table. onCreate restores the saved table first. It then sets up the main process to
 * send, and the player process to receive, update and clear events through EventInterProcessSync,
 * using source as the event stream. When the current host type has an entry, CGI user debug is
 * switched on and the devops header is set from that entry; clearing turns both off again.
 */
package com.tencent.blackkey.backend.adapters.network

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.tencent.blackkey.backend.adapters.mmkv.MMKVManager
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.usecases.event.EventInterProcessSync
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.frontend.usecase.setting.debug.DebugHostTypeManager
import com.tencent.blackkey.frontend.usecase.setting.devops.EnvItem
import com.tencent.blackkey.frontend.widget.Toaster
import com.tencent.qqmusiccommon.appconfig.CgiUtil
import com.tencent.qqmusiccommon.util.parser.JsonParser
import lib.cyclone.core.CycloneBuilder
import sdk.cgi.base.host.HostConfig
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class CycloneDevopsConfigManager : IManager {
    /**
     * Shared by every method. Entries are only added, overwritten or cleared all at once, never
     * removed one key at a time.
     */
    private val devopsConfigData = HashMap<Int, EnvItem>()
    private val disposable = CompositeDisposable()
    /**
     * A BehaviorSubject replays its latest event to new subscribers. Only code running in the main
     * process calls onNext on it.
     */
    val source: BehaviorSubject<SettingDevopsEvent> = BehaviorSubject.create()

    /**
     * Returns the live map, not a copy, so callers see every later change.
     */
    fun getDevopsConfigData(): Map<Int, EnvItem> = devopsConfigData

    companion object {
        private const val UPDATE_DEVOPS_EVENT = "UPDATE_DEVOPS"
        private const val CLEAR_DEVOPS_EVENT = "CLEAR_DEVOPS"
        private const val TAG = "CycloneDevopsManager"
    }

    private fun updateDevopsCycloneHeader(item: EnvItem?) {
        // Prefers meshDevops when it is not empty; otherwise logs an error and falls back to
        // envName. For example, an empty meshDevops with envName "test" gives "test". A null item
        // gives null.
        val devops = item?.meshDevops.takeIf { it.isNullOrEmpty().not() } ?: run {
            L.e(TAG, "updateDevopsCycloneHeader meshDevops isNullOrEmpty")
            item?.envName
        }
        L.i(TAG, "refreshDevopsParams meshDevops $devops")
        CycloneHeaderConfig.devopsParam = devops
        // The network configurator always gets envName, whatever meshDevops holds.
        NetworkConfigurator.devopsParam = item?.envName
    }

    override fun onCreate(runtimeContext: RuntimeContext) {
        // Passes false to updateCustomDebug so that restoring at startup does not broadcast
        // another event.
        BaseContext.instance.getManager(MMKVManager::class.java).readData("KEY_SETTING_DEV_OPS_CONFIG_MAP", "")?.let {
            L.i(TAG, "cgiConfigStr$it")
            if (it.isNotEmpty()) {
                val temp = JsonParser.fromJson<HashMap<Int, EnvItem>>(it, DevopsConfigTypeToken().type)
                temp?.let {
                    updateCustomDebug(temp, false)
                }
            }
        }

        // Processes that are neither main nor player only restore the table and register no sync.
        if (runtimeContext.processInfo.isMainProcess()) {
            L.i(TAG, "onCreate: isMainProcess call")

            disposable.addAll(
                // 主进程：班车的发送方。
                BaseContext.instance.getManager(EventInterProcessSync::class.java).registerSender(
                    CycloneDevopsConfigManager::class.java,
                    source,
                    UPDATE_DEVOPS_EVENT
                ),
                BaseContext.instance.getManager(EventInterProcessSync::class.java).registerSender(
                    CycloneDevopsConfigManager::class.java,
                    source,
                    CLEAR_DEVOPS_EVENT
                ))
        } else if (runtimeContext.processInfo.isPlayerProcess()) {
            L.i(TAG, "onCreate: playerProcess call")
            // player进程：接收端。
            disposable.addAll(*(listOf(
                // 主进程发出的消息走班车切到player进程进行接收
                BaseContext.instance.getManager(EventInterProcessSync::class.java).registerHandlerDisposable(
                    CycloneDevopsConfigManager::class.java
                ) { data, event, _ ->
                    L.i(TAG, "onCreate: playerProcess invoke")
                    // Unknown event names, and data that is not a SettingDevopsEvent, are ignored.
                    when (event) {
                        UPDATE_DEVOPS_EVENT -> {
                            if (data is SettingDevopsEvent) {
                                // This call keeps the default refresh flag, but it does not echo
                                // the event back, because updateCustomDebug only emits in the main
                                // process.
                                L.i(TAG, "onCreate: playerProcess invoke event.devopsMap = ${data.devopsMap}")
                                @Suppress("UNCHECKED_CAST")
                                updateCustomDebug(data.devopsMap as Map<Int, EnvItem>)
                            }
                        }
                        CLEAR_DEVOPS_EVENT -> {
                            // A clear event is applied only when its isClean flag is set.
                            if (data is SettingDevopsEvent && data.isClean) {
                                L.i(TAG, "onCreate: playerProcess clearDevopsConfigData")
                                clearDevopsConfigData()
                            }
                        }
                    }
                })
            ).toTypedArray())
        }
    }

    /**
     * Drops the in-memory table and disposes the sync subscriptions. The MMKV JSON and the host
     * table's custom map are left as they are.
     */
    override fun onDestroy(runtimeContext: RuntimeContext) {
        devopsConfigData.clear()
        disposable.clear()
    }

    /**
     * The subclass keeps the full generic type HashMap<Int, EnvItem> available to Gson at runtime.
     */
    class DevopsConfigTypeToken : TypeToken<HashMap<Int, EnvItem>>()
    /**
     * 更新 Devops Param，以 json 写入 MMKV，并写入 Host 配置的自定义表 "host_type":"domain"
     * @param data map<Int,EnvItem>
     */
    fun updateCustomDebug(data : Map<Int, EnvItem>,refreshToPlayProcess:Boolean=true){
        L.i(TAG, "onCreate: updateCustomDebug call")
        /**
         * Merges the new data: keys in data overwrite existing keys and all other entries stay.
         */
        devopsConfigData.putAll(data)

        val hostMap = CycloneBuilder.cgi.internalDomainMap

        /**
         * confirmCustom attaches a new custom map if the host entry has none. The result is null
         * only when the host entry itself is missing, and then the loop below writes nothing.
         */
        val customDebug = hostMap["u6.kuwo.cn"]?.confirmCustom()

        /**
         * Each key is stored as its decimal string pointing to that entry's own host; for example,
         * key 3 becomes "3". Entries whose value is null are skipped.
         */
        devopsConfigData.forEach {
                (key, value) -> value?.let {  customDebug?.put(key.toString(),hostMap["u6.kuwo.cn"]?.host!!) }
        }

        /**
         * The whole merged table is saved, not just the data argument.
         */
        val cgiConfigStr = JsonParser.toJson(devopsConfigData)
        L.i(TAG, "onCreate: updateCustomDebug $cgiConfigStr")
        if (!TextUtils.isEmpty(cgiConfigStr)) {
            BaseContext.instance.getManager(MMKVManager::class.java).writeData("KEY_SETTING_DEV_OPS_CONFIG_MAP", cgiConfigStr)
        } else {
            L.w(TAG, "updateCustomDebug isEmpty$cgiConfigStr")
        }
        /**
         * The event carries only the data argument, not the merged table.
         */
        if (DoubanFMContext.instance.processInfo.isMainProcess() && refreshToPlayProcess){
            L.i(TAG, "onCreate: updateCustomDebug onNext call")
            source.onNext(SettingDevopsEvent(data))
        }
        /**
         * The key that matches the current host type turns on user debug and sets the header. If
         * no key matches, the earlier debug state is left untouched.
         */
        val hostType = CgiUtil.getHostType()
        devopsConfigData.forEach {
            L.i("CycloneDevopsManager", "hostType$hostType  $cgiConfigStr")
            if (it.key == hostType) {
                CgiUtil.setUserDebug(true)
                updateDevopsCycloneHeader(it.value)
            }
        }
    }
    /**
     * In the main process this also broadcasts the whole table, because the table itself is passed
     * as data.
     */
    fun addSelfDefineDevops(key:Int, envItem: EnvItem){
        devopsConfigData[key] = envItem
        // The host type is switched first, so updateCustomDebug applies the new entry now.
        BaseContext.instance.getManager(DebugHostTypeManager::class.java).hostType = key
        updateCustomDebug(devopsConfigData)
    }

    /**
     * 获取devops 实时的环境名称
     */
    fun findDevopsEnvName():String{
        val hostType = BaseContext.instance.getManager(DebugHostTypeManager::class.java).hostType
        // Gives an empty string when the current host type has no entry.
        val devopsEnvName = devopsConfigData[hostType]?.let {
            return@let it.envName
        }?:""
        return devopsEnvName
    }

    /**
     * Clears the table and the host's custom map, then resets the debug flag and the headers.
     */
    fun clearDevopsConfigData() {
        devopsConfigData.clear()
        CycloneBuilder.cgi.internalDomainMap["u6.kuwo.cn"]
                ?.confirmCustom()?.clear()
        closeDevops()
        // Only the main process broadcasts and shows the toast. The event carries the live map,
        // which is now empty, with isClean set to true.
        if (DoubanFMContext.instance.processInfo.isMainProcess()) {
            source.onNext(SettingDevopsEvent(devopsConfigData, true))
            Toaster.show("清除成功")
        }
    }

    /**
     * Reverses what updateDevopsCycloneHeader set, and also resets the devops header and the
     * devops config.
     */
    private fun closeDevops() {
        CgiUtil.setUserDebug(false)
        CycloneHeaderConfig.devopsParam = null
        NetworkConfigurator.setDevopsHeader(null)
        NetworkConfigurator.devopsConfig.update(null)
    }

    /**
     * cyclone 域名表中的Host配置对象中获得
     * @receiver HostConfig
     * @return MutableMap<String, String?>?
     */
    private fun HostConfig.confirmCustom(): MutableMap<String, String?>? =
            custom ?: (HashMap<String, String?>().also { custom = it })
}
