/*
 * Adds one shared statistics value. fillCommonValues writes the DeviceInfoManager uuid into the
 * map under "_imei", replacing any entry already there. onInjected does nothing.
 */
package com.tencent.blackkey.backend.adapter.tracker

import android.content.Context

import com.tencent.blackkey.backend.frameworks.fingerprint.DeviceInfoManager
import com.tencent.blackkey.backend.frameworks.statistics.CommonValueInject
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContexts
import com.tencent.tme.platform.inject.contracts.Injector

@Injector
class StatCommonValueInjector : CommonValueInject {

    override fun onInjected(context: Context) {

    }

    override fun fillCommonValues(context: Context, map: MutableMap<String, String>) {
        // The manager is resolved from the given context on each call.
        map["_imei"] = RuntimeContexts.from(context).getManager(DeviceInfoManager::class.java).uuid
    }

}
