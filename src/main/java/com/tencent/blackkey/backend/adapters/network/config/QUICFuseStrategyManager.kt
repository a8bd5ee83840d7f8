/*
 * Counts QUIC errors separately for Wi-Fi and mobile networks and tells callers when requests
 * should stop using QUIC. recordQUICErrorCount increments the counter for the current network
 * type, and the ApnManager connect callbacks reset the matching counter. disableRequestByQUIC
 * compares both counters with limits the caller passes in. The manager registers with ApnManager
 * in onCreate and unregisters in onDestroy.
 */
package com.tencent.blackkey.backend.adapters.network.config

import com.tencent.blackkey.apn.ApnManager
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.qqmusic.module.network.apn.NetworkStateListener
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent

class QUICFuseStrategyManager : IManager, NetworkStateListener {

    /**
     * Returns true when either counter is strictly above its limit or the current network type is
     * not in the supported list; for example, with a limit of 3, QUIC is disabled only after the
     * fourth error.
     */
    fun disableRequestByQUIC(
        configMobileErrorCount: Int,
        configWifiErrorCount: Int,
        configSupportNetworkType: List<Int>
    ): Boolean {
        val contains = configSupportNetworkType.contains(ApnManager.getNetWorkType())
        return (recordQUICMobileErrorCount > configMobileErrorCount ||
                recordQUICWifiErrorCount > configWifiErrorCount ||
                !contains)
    }

    private var recordQUICMobileErrorCount = 0
    private var recordQUICWifiErrorCount = 0

    override fun onDisconnect() {}

    /**
     * Resets only the Wi-Fi counter; the mobile count keeps its value across the switch.
     */
    override fun onConnectWiFi() {
        recordQUICWifiErrorCount = 0
    }

    override fun onConnectMobile() {
        recordQUICMobileErrorCount = 0
    }

    override fun onCreate(runtimeContext: RuntimeContext) {
        ApnManager.register(this)
    }

    override fun onDestroy(runtimeContext: RuntimeContext) {
        ApnManager.unRegister(this)
    }

    override fun onLifeCycle(lifecycleEvent: LifecycleEvent) {
        super<IManager>.onLifeCycle(lifecycleEvent)
    }

    /**
     * Errors on a network that is neither Wi-Fi nor an operator network are not counted.
     */
    fun recordQUICErrorCount() {
        if (ApnManager.isWifiNetWork()) {
            recordQUICWifiErrorCount++
        } else if (ApnManager.isOperatorsNetWork()) {
            recordQUICMobileErrorCount++
        }
    }
}
