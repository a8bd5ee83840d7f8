/*
 * Adds session values to the shared common-value map: the SessionManager's IP under "_userip" and
 * its uid under "uuid", overwriting any earlier entries.
 */
package com.tencent.blackkey.backend.session

import android.content.Context
import com.tencent.blackkey.backend.frameworks.statistics.CommonValueInject
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.tme.platform.inject.contracts.Injector

@Injector
class UUIDValueInjector : CommonValueInject {
    override fun onInjected(context: Context) {
    }

    override fun fillCommonValues(context: Context, map: MutableMap<String, String>) {
        // The manager is looked up again on every call rather than cached.
        val sessionMgr = FrameworkRuntime.get(context).getManager(SessionManager::class.java)
        map["_userip"] = sessionMgr.getIP()
        map["uuid"] = sessionMgr.getUid()
    }
}
