/*
 * Sets up PandoraEx once, when the manager is created, and gives it a fixed set of collection
 * rules. initPandora builds the library with the app's root context, a DefaultCondition, logging
 * off and the default monitor config, then calls init. Only after init does updateConfig push one
 * Config per system API identifier; each carries the same three "ban" rules, for scenes "before",
 * "back" and "normal". The condition is then replaced with AlwaysTrueCondition, so the
 * DefaultCondition is only in force during setup. onDestroy does not tear the library down.
 */
package com.tencent.blackkey.backend.policy.pandora

import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.qmethod.pandoraex.api.Config
import com.tencent.qmethod.pandoraex.api.MonitorConfig
import com.tencent.qmethod.pandoraex.api.PandoraEx
import com.tencent.qmethod.pandoraex.api.Rule

class PandoraManager : IManager {

    /**
     * updateConfig runs only after PandoraEx.init(builder) has been applied, and AlwaysTrueCondition is
     * passed in last.
     */
    private fun initPandora() {
        val builder = PandoraEx.newBuilder(DoubanFMContext.get().rootContext)
        builder.setCondition(DefaultCondition())
        builder.setLogEnabled(false)
        builder.setEnabled(true)
        builder.setMonitorConfig(MonitorConfig.DEFAULT_CONFIG)
        PandoraEx.init(builder)
        updateConfig()
        PandoraEx.setCondition(AlwaysTrueCondition)
    }

    private fun updateConfig() {
        //定义device组参数采集配置
        val deviceConfigBuilder = Config.Builder()
        deviceConfigBuilder.module("device")
        deviceConfigBuilder.systemApi("TM#G_SIM_SE_NUM")
        val rBefore = Rule.builder()
        rBefore.scene("before")
        rBefore.strategy("ban")
        deviceConfigBuilder.addRule(rBefore.build())
        val rBack = Rule.builder()
        rBack.scene("back")
        rBack.strategy("ban")
        deviceConfigBuilder.addRule(rBack.build())
        val rNormal = Rule.builder()
        rNormal.scene("normal")
        rNormal.strategy("ban")
        deviceConfigBuilder.addRule(rNormal.build())
        val deviceConfig = deviceConfigBuilder.build()
        // Each build-and-update sends one module/systemApi pair; the network group below repeats
        // this pattern with its own identifiers.
        PandoraEx.updateConfig(deviceConfig)

        //定义network组参数采集配置
        val aNetwork = Config.Builder()
        aNetwork.module("network")
        aNetwork.systemApi("WI#G_MA_ADDR")
        val r1Before = Rule.builder()
        r1Before.scene("before")
        r1Before.strategy("ban")
        aNetwork.addRule(r1Before.build())
        val r1Back = Rule.builder()
        r1Back.scene("back")
        r1Back.strategy("ban")
        aNetwork.addRule(r1Back.build())
        val r1Normal = Rule.builder()
        r1Normal.scene("normal")
        r1Normal.strategy("ban")
        aNetwork.addRule(r1Normal.build())
        val newConfig = aNetwork.build()
        PandoraEx.updateConfig(newConfig)

        // The same Config object is changed in place and passed again for each remaining
        // identifier. Each call therefore carries module "network" and the same three rules, with
        // only systemApi different.
        newConfig.systemApi = "NI#G_HW_ADDR"
        PandoraEx.updateConfig(newConfig)

        newConfig.systemApi = "WI#G_SSID"
        PandoraEx.updateConfig(newConfig)

        newConfig.systemApi = "WI#G_BSSID"
        PandoraEx.updateConfig(newConfig)
    }

    override fun onCreate(context: RuntimeContext) {
        initPandora()
    }

    /**
     * Nothing is released here; PandoraEx keeps the condition and config set in onCreate.
     */
    override fun onDestroy(context: RuntimeContext) {
    }
}
