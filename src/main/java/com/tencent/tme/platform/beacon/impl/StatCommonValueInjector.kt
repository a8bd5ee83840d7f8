/*
 * Supplies common statistics values: on each fill it gets the QIMEI value from the OstarManager of
 * the context's runtime and writes it under "_qimei36".
 */
package com.tencent.tme.platform.beacon.impl

import android.content.Context
import com.tencent.blackkey.backend.frameworks.statistics.CommonValueInject
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.tme.platform.beacon.contracts.OstarManager
import com.tencent.tme.platform.inject.contracts.Injector

@Injector
class StatCommonValueInjector : CommonValueInject {

    override fun onInjected(context: Context) {
    }

    override fun fillCommonValues(context: Context, map: MutableMap<String, String>) {
        val qimei = FrameworkRuntime.from(context).getManager(OstarManager::class.java).getQImei36()
        // A null id still writes the key, with an empty value.
        map["_qimei36"] = qimei ?: ""
    }
}
