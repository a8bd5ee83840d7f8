/*
 * Decorates an existing Cyclone request hook. Device filling first adds qimei, qimei36 and a
 * personalization flag to CommonParamPacker, then defers to the wrapped hook. Uid filling is
 * replaced outright, and login, network and putParam calls forward unchanged.
 */
package com.tencent.blackkey.backend.adapters.network

import com.tencent.blackkey.backend.adapters.mmkv.MMKVManager
import com.tencent.blackkey.backend.session.SessionManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.qqmusicplayerprocess.network.param.CommonParamPacker
import com.tencent.tme.platform.beacon.contracts.OstarManager

import lib.cyclone.core.config.hook.CycloneRequestHook

class NetworkInfoWrapper(private val wrapped: CycloneRequestHook) : CycloneRequestHook {
    override fun fillDeviceParams(): Boolean {
        CommonParamPacker.getInstance().put("qimei", BaseContext.get().getManager(OstarManager::class.java).getQImei(), false)
        CommonParamPacker.getInstance().put("qimei36", BaseContext.get().getManager(OstarManager::class.java).getQImei36(), false)

        val stringMMKV = BaseContext.get().getManager(MMKVManager::class.java).mmkv.getString("denyPersonalizedRecommendation", "")
        // fPersonality is 1 only when the stored denyPersonalizedRecommendation equals "1"; any
        // other or missing value gives 0.
        CommonParamPacker.getInstance().put("fPersonality", if (stringMMKV != "1") "0" else "1")

        return wrapped.fillDeviceParams()
    }

    override fun fillLoginParams(): Boolean {
       return wrapped.fillLoginParams()
    }

    override fun fillNetworkParams(): Boolean {
        return wrapped.fillNetworkParams()
    }

    override fun fillUidParam(): Boolean {
        // The uid comes from the session, not from the wrapped hook; an empty uid puts nothing and
        // reports false.
        val uid = BaseContext.get().getManager(SessionManager::class.java).getUid()
        return if (uid.isNotEmpty()) {
            CommonParamPacker.getInstance().put("uid", uid, false)
            true
        } else {
            false
        }
    }

    override fun putParam(k: String, v: String?) {
        wrapped.putParam(k, v)
    }
}
