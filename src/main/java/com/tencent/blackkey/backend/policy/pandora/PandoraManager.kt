package com.tencent.blackkey.backend.policy.pandora

import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import e.n.n.a.a.a.a_2
import e.n.n.a.a.c_2
import e.n.n.a.a.n_2
import e.n.n.a.a.s

/**
 * Registered as a manager, so setup runs in onCreate and onDestroy releases nothing.
 */
class PandoraManager : IManager {

    /**
     * updateConfig runs only after n_2.a(builder) has been applied, and AlwaysTrueCondition is
     * passed in last.
     */
    private fun initPandora() {
        val builder = n_2.a(DoubanFMContext.get().rootContext)
        builder.a(DefaultCondition())
        builder.a(false)
        builder.b(true)
        builder.a(c_2.DEFAULT_CONFIG)
        n_2.a(builder)
        updateConfig()
        n_2.a(AlwaysTrueCondition)
    }

    /**
     * Every rule in both groups uses "ban" for the same three states, "before", "back" and
     * "normal".
     */
    private fun updateConfig() {
        //定义device组参数采集配置
        val deviceConfigBuilder = a_2()
        deviceConfigBuilder.a("device")
        deviceConfigBuilder.b("TM#G_SIM_SE_NUM")
        val rBefore = s.a()
        rBefore.a("before")
        rBefore.b("ban")
        deviceConfigBuilder.a(rBefore.a())
        val rBack = s.a()
        rBack.a("back")
        rBack.b("ban")
        deviceConfigBuilder.a(rBack.a())
        val rNormal = s.a()
        rNormal.a("normal")
        rNormal.b("ban")
        deviceConfigBuilder.a(rNormal.a())
        val deviceConfig = deviceConfigBuilder.a()
        n_2.a(deviceConfig)

        //定义network组参数采集配置
        val aNetwork = a_2()
        aNetwork.a("network")
        aNetwork.b("WI#G_MA_ADDR")
        val r1Before = s.a()
        r1Before.a("before")
        r1Before.b("ban")
        aNetwork.a(r1Before.a())
        val r1Back = s.a()
        r1Back.a("back")
        r1Back.b("ban")
        aNetwork.a(r1Back.a())
        val r1Normal = s.a()
        r1Normal.a("normal")
        r1Normal.b("ban")
        aNetwork.a(r1Normal.a())
        // This one config is registered four times. Its b is overwritten before each later call,
        // so all four keys share the three rules above.
        val newConfig = aNetwork.a()
        n_2.a(newConfig)

        newConfig.b = "NI#G_HW_ADDR"
        n_2.a(newConfig)

        newConfig.b = "WI#G_SSID"
        n_2.a(newConfig)

        newConfig.b = "WI#G_BSSID"
        n_2.a(newConfig)
    }

    override fun onCreate(context: RuntimeContext) {
        initPandora()
    }

    override fun onDestroy(context: RuntimeContext) {
    }
}
