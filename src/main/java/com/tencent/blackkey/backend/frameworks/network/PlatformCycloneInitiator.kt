/*
 * Sets up the Cyclone network library from the framework runtime. `init` builds a `CycloneConfig`
 * from the runtime environment and storage, installs a user provider and a request hook, then
 * subscribes to user changes. `updateUserParam` keeps login-related keys in the shared
 * `CommonParamPacker` in step with `UserManager`: it fills them when logged in and removes them
 * when not. It runs both from the request hook and on each user-source emission. `modularContext`
 * is shared state set by `onInjected` and again by `init`, and the manifest-arg delegates read it.
 */
package com.tencent.blackkey.backend.frameworks.network

import android.content.Context
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.frameworks.login.persistence.AccountType
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.DeviceUtils
import com.tencent.blackkey.data.storage.StorageLocation
import com.tencent.qqmusicplayerprocess.network.param.CommonParamPacker
import com.tencent.tme.platform.inject.contracts.Arg
import com.tencent.tme.platform.inject.contracts.Injector
import com.tencent.tme.platform.inject.contracts.manifestArg
import lib.cyclone.core.CycloneBuilder
import lib.cyclone.core.config.CycloneConfig
import lib.cyclone.core.config.CycloneUserProvider
import lib.cyclone.core.config.hook.CycloneRequestHook

@Injector
class PlatformCycloneInitiator : CycloneBootstrap {

    /**
     * Both manifest args resolve through `modularContext.rootContext`, so reading either before
     * `onInjected` or `init` has assigned `modularContext` throws for an uninitialized lateinit
     * property.
     */
    @Arg private val platformTraceIdPrefix: Int by manifestArg({ modularContext.rootContext })
    @Arg private val networkLogDirName: String by manifestArg({ modularContext.rootContext })

    private lateinit var modularContext: RuntimeContext

    /**
     * Writes into the process-wide packer, so every request built through it afterwards carries
     * the current login parameters.
     */
    private fun updateUserParam() {
        val packer = CommonParamPacker.getInstance()
        val manager = modularContext.getManager(UserManager::class.java)
        if (manager.isLogin) {
            // If `isLogin` is true but `user()` returns null, nothing is written or removed, and
            // earlier packer values stay.
            manager.user()?.let {
                packer.put("musicid", it.uin, false)
                packer.put("tmeLoginType", it.type.serverValue.toString())
                packer.put("qq", it.uin)
                packer.put("authst", it.accessToken)
                packer.put("access_token", it.refreshKey)
                packer.put("token_expiresAt", it.loginTime.toString())
                packer.put("open_id", it.nickName)
                packer.put("refresh_token", it.openId)

                packer.put("wxunionid", it.token)
                packer.put("wxopenid", it.nickName)
                packer.put("wxrefresh_token", it.openId)
                // For WECHAT the same two wx keys are written again, for QQ two psrf_qq keys are
                // added, and other account types get only the keys written above.
                when (it.type) {
                    AccountType.WECHAT -> {
                        packer.put("wxopenid", it.nickName)
                        packer.put("wxrefresh_token", it.openId)
                    }
                    AccountType.QQ -> {
                        packer.put("psrf_qqopenid", it.nickName)
                        packer.put("psrf_qqrefresh_token", it.openId)
                    }
                    else -> {
                    }
                }
            }
        } else {
            // Removes all thirteen keys the logged-in branch can write, so after a logout none of
            // them remain in the packer.
            packer.remove("musicid")
            packer.remove("tmeLoginType")
            packer.remove("qq")
            packer.remove("authst")
            packer.remove("wxopenid")
            packer.remove("wxrefresh_token")
            packer.remove("access_token")
            packer.remove("token_expiresAt")
            packer.remove("open_id")
            packer.remove("refresh_token")
            packer.remove("wxunionid")
            packer.remove("psrf_qqopenid")
            packer.remove("psrf_qqrefresh_token")
        }
    }

    private fun watchUserParams() {
        // Each emission reruns `updateUserParam` without looking at the emitted value, so the
        // packer follows the manager's current state.
        modularContext.getManager(UserManager::class.java).source.subscribe {
            updateUserParam()
        }
    }

    override fun init(context: Context, builder: CycloneBuilder) {
        // Manifest args are read before the runtime context is refreshed.
        val traceIdPrefix = platformTraceIdPrefix
        val logDirName = networkLogDirName
        // Assigned after the arg reads and before anything below, since every later step reads
        // env, storage or managers from it.
        modularContext = FrameworkRuntime.from(context)
        // The log path resolves `logDirName` under EXTERNAL_OR_INNER storage, and the device flag
        // is true only when `DeviceUtils` reports a Xiaomi manufacturer.
        builder.setConfig(CycloneConfig(modularContext.rootContext,
                                        modularContext.env.ct,
                                        modularContext.env.versionNumber.toInt(),
                                        modularContext.env.versionName,
                                        modularContext.env.channel.channelName,
                                        modularContext.env.userAgent,
                                        modularContext.env.debug,
                                        true,
                                        modularContext.storage.resolve(StorageLocation.EXTERNAL_OR_INNER, logDirName).path,
                                        DeviceUtils.Manufacturer.Xiaomi == DeviceUtils.current(),
                                        traceIdPrefix))
        builder.setUserProvider(object : CycloneUserProvider {
            // Looks up the manager on each call, so it returns the current uin rather than the one
            // at init time.
            override fun uin(): String = modularContext.getManager(UserManager::class.java).uin()

            override fun token(): String = ""

            override fun uinOverride(): Boolean? = null

            override fun isDebugOnly(): Boolean = false

            override fun isEnabled(): Boolean = true
        })
        // Assigned on the shared builder rather than the one passed in, so the hook applies
        // process-wide.
        CycloneBuilder.shared.requestHook = object : CycloneRequestHook {
            override fun addTmeAppId(): Boolean {
                // Writes tmeAppID into the packer each time the hook is invoked.
                CommonParamPacker.getInstance().put("tmeAppID", modularContext.env.tmeAppId)
                return true
            }

            override fun updateUserInfo(): Boolean {
                updateUserParam()
                return true
            }

            override fun isEnabled(): Boolean = true
        }
        // Subscribes only after config, provider and hook are in place.
        watchUserParams()
    }

    /**
     * Setting `modularContext` here lets the manifest-arg delegates resolve before `init` runs.
     */
    override fun onInjected(context: Context) {
        modularContext = FrameworkRuntime.from(context)
    }
}
