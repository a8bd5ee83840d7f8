/*
 * Each fillCommonValues call writes the value of OAIDManager.getOAID into the statistics map under
 * the "_oaid" key, and onInjected does nothing.
 */
package com.tencent.blackkey.backend.frameworks.tracker

import android.content.Context
import com.tencent.blackkey.backend.frameworks.oaid.OAIDManager
import com.tencent.blackkey.backend.frameworks.statistics.CommonValueInject
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.tme.platform.inject.contracts.Injector

@Injector
class OaidCommonValueInjector : CommonValueInject {

    override fun onInjected(context: Context) {
    }

    override fun fillCommonValues(context: Context, map: MutableMap<String, String>) {
        // The manager is looked up again on every call, so the key always holds whatever getOAID
        // returns at that moment and replaces any earlier "_oaid" entry.
        map["_oaid"] = FrameworkRuntime.from(context).getManager(OAIDManager::class.java)
            .getOAID()
    }
}
