/*
 * Stores one push token per phone vendor in preferences and registers the token for the current
 * device with the WNS client. Once onCreate supplies the runtime context, start initialises the
 * push SDK once per process and sends the stored token, and setToken saves a token by its type
 * code and sends again.
 */
package com.tencent.tme.platform.push.impl

import android.content.Context

import com.tencent.blackkey.backend.frameworks.network.Net
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.component.thirdpartypush.ThirdPartyPushManager
import com.tencent.component.thirdpartypush.utils.ModelHelper
import com.tencent.component.thirdpartypush.vivo.VivoPushVendor
import com.tencent.qqmusicplayerprocess.network.MusicRequestSender
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent

import shared.platform.common.storage.preference.delegate.impl.PrefStringDelegate

class ThirdPartyPushBindManager : IManager {
    /**
     * Set by onCreate; the token delegates read it lazily, so using them earlier throws.
     */
    private lateinit var context: RuntimeContext
    private var idMi by PrefStringDelegate({ context.rootContext }, "ThirdPartyPushBindManager", "", null)
    private var idHuawei by PrefStringDelegate({ context.rootContext }, "ThirdPartyPushBindManager", "", null)
    private var idOppo by PrefStringDelegate({ context.rootContext }, "ThirdPartyPushBindManager", "", null)
    private var idVivo by PrefStringDelegate({ context.rootContext }, "ThirdPartyPushBindManager", "", null)

    companion object {
        private const val TAG = "ThirdPartyPushBindManager"
        // Shared by all instances and not cleared by stop.
        private var sdkInitiated: Boolean = false
        private fun initSdk(context: Context) {
            // Called before the guard each time; ThirdPartyPushGlobal keeps its own once-only
            // flag.
            ThirdPartyPushGlobal.initGlobal(context)

            if (sdkInitiated) {
                return
            }

            ThirdPartyPushManager.DEBUG = FrameworkRuntime.get(context).env.debug
            ThirdPartyPushManager.init()
            sdkInitiated = true
        }
    }

    override fun onCreate(context: RuntimeContext) {
        this.context = context
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    override fun onDestroy(context: RuntimeContext) {

    }

    private fun bindTokenToWns() {
        L.info(TAG, "bindTokenToWns start!")
        // The first matching vendor check wins, in this order; with no match an empty string is
        // sent.
        val id = when {
            ModelHelper.isHuaWei() -> idHuawei
            ModelHelper.isXiaoMi() -> idMi
            ModelHelper.isOppo() -> idOppo
            VivoPushVendor.isSupport() -> idVivo
            else -> ""
        }

        // With wid 0 nothing is registered; the saved token is sent on a later setToken or start.
        if (MusicRequestSender.wid != 0L) {
            L.info(TAG, "[bindTokenToWns] registerPushToken id: $id")
            Net.send { it.wnsClient.registerPushToken(id) }
        } else {
            L.warn(TAG, "[bindTokenToWns] wid is 0!")
        }
    }

    private fun saveToken(token: String, type: Int) {
        // Codes are single bits 1, 2, 4, 8; any other code, such as 3, saves nothing, but setToken
        // still resends the current id.
        when (type) {
            1 -> idMi = token
            2 -> idHuawei = token
            4 -> idOppo = token
            8 -> idVivo = token
        }
    }

    fun setToken(token: String, type: Int) {
        saveToken(token, type)
        bindTokenToWns()
    }

    fun start() {
        initSdk(context.rootContext)
        bindTokenToWns()
    }

    fun stop() {
        ThirdPartyPushManager.uninit()
    }
}
