package com.tencent.tme.platform.beacon.contracts

import com.tencent.beacon.event.open.BeaconReport
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.tme.platform.inject.contracts.ManifestArgStringDelegate

/**
 * Starts the Beacon event-report SDK with the app key of the manifest (beaconAppKey); OstarManager
 * fetches it before it hands the device id to Beacon.
 */
class BeaconManager : IManager {
    private lateinit var context: RuntimeContext

    private val beaconAppKey: String by ManifestArgStringDelegate({ context.rootContext })

    override fun onCreate(context: RuntimeContext) {
        this.context = context
        BeaconReport.getInstance().start(context.rootContext, beaconAppKey)
    }

    override fun onDestroy(context: RuntimeContext) {
    }
}
