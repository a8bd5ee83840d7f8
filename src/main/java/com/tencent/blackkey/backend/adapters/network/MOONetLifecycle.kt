/*
 * Configures the network stack once at app creation. It first aligns the debug host type and
 * report settings with the installed package. It then restores the simulate-4G and disable-gzip
 * debug switches from preferences. Next it installs user, request-hook, user-agent, CGI endpoint,
 * host map, flag, host-resolver and request-filter hooks on CycloneBuilder, and finally loads the
 * native MERJni library. The companion holds those switches: each has an in-memory value that wins
 * over its stored preference once set. Each setter writes both values and applies the switch to
 * ApnManager or CycloneBuilder at once; before onCreate runs, the getters fall back to the stored
 * preferences.
 */
package com.tencent.blackkey.backend.adapters.network

import android.content.Context
import android.content.SharedPreferences

import com.tencent.blackkey.apn.ApnManager
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.adapters.network.config.Network2Config
import com.tencent.blackkey.backend.api.executors.network.NetworkApiExecutor
import com.tencent.blackkey.backend.api.executors.user.UserApiExecutor
import com.tencent.blackkey.backend.frameworks.network.NetLifecycle
import com.tencent.blackkey.backend.webview.cgi.WebViewCgiRequestImpl
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.frontend.usecase.setting.debug.DebugHostTypeManager
import com.tencent.blackkey.frontend.widget.Toaster
import com.tencent.blackkey.report.tracker.ReportingTracker
import com.tencent.qqmusic.modular.framework.encrypt.logic.MERJni
import com.tencent.qqmusic.module.network.apn.NetworkObserver
import com.tencent.qqmusicplayerprocess.network.MusicRequest as Request
import com.tencent.qqmusiccommon.appconfig.CgiConfig
import com.tencent.tme.platform.lifecycle.contracts.CreateEvent
import com.tencent.tme.platform.lifecycle.contracts.ILifecycleAwareAndroid
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware

import lib.common.collection.map.HostConfigMap
import lib.common.toolkit.android.storage.preference.delegate.BooleanPrefDelegate
import lib.cyclone.core.CycloneBuilder
import lib.cyclone.core.config.hook.RequestFilter
import sdk.cgi.base.host.HostConfig

/**
 * Runs on the create event and declares NetLifecycle as a dependency.
 */
@LifecycleAware(dependencies = [NetLifecycle::class], event = CreateEvent::class)
class MOONetLifecycle : ILifecycleAwareAndroid {

    private fun isNeed2CloseHTTPS() =
        BaseContext.get().getManager(DebugHostTypeManager::class.java).hostType.let {
            it != 0 && it != 2 && it != 1
        }

    companion object {
        const val MUSICS = "api.musicservice.example/cgi-bin/musics.fcg"
        const val MUSICU = "api.musicservice.example/cgi-bin/musicu.fcg"

        // values for the current process, preferred over the stored ones
        private var disableModuleGZip: Boolean? = null
        private var simulate4G: Boolean? = null

        /**
         * Persisted under key simulate_4g in the net_lifecycle preferences, defaulting to false.
         */
        private var simulate4GSp: Boolean by BooleanPrefDelegate(Simulate4GContextSupplier, "net_lifecycle", false, "simulate_4g")

        /**
         * Persisted under key disable_module_gzip in the same preferences, defaulting to false.
         */
        private var disableModuleGZipSp: Boolean by BooleanPrefDelegate(DisableGZipContextSupplier, "net_lifecycle", false, "disable_module_gzip")

        // net_lifecycle
        private val sp: SharedPreferences by lazy(NetLifecyclePrefsSupplier)

        /**
         * The getter always reads use_musicu_cgi from preferences, so the backing field written by
         * the setter is never what gets read back; apply persists the new value asynchronously.
         */
        var useMusicuSp = false
            get() = sp.getBoolean("use_musicu_cgi", false)
            set(value) {
                field = value
                sp.edit().putBoolean("use_musicu_cgi", value).apply()
            }

        /**
         * Setting also drives CycloneBuilder's forced-HTTP override: true sets overrideForceHttp
         * to true, and false sets it to false.
         */
        var isDisableModuleGZip: Boolean
            get() = disableModuleGZip ?: disableModuleGZipSp
            set(value) {
                disableModuleGZip = value
                disableModuleGZipSp = value
                enableNetworkOverride(value)
            }

        /**
         * Setting true makes ApnManager report a 4G debug network state; false clears the debug
         * state.
         */
        var isSimulate4G: Boolean
            get() = simulate4G ?: simulate4GSp
            set(value) {
                simulate4G = value
                simulate4GSp = value
                if (value) {
                    ApnManager.setDebugNetState(NetworkObserver.TYPE_4G)
                } else {
                    ApnManager.setDebugNetState(null)
                }
            }

        /**
         * Shared by the gzip setter and onCreate so both map the gzip switch onto the same
         * override.
         */
        fun enableNetworkOverride(it: Boolean) {
            CycloneBuilder.cgi.overrideForceHttp = it
        }
    }

    override fun onCreate(context: Context) {
        // on these install packages a public product is switched back to the online environment
        if (DoubanFMContext.get().appInstallInfo.isOfficialPkg || DoubanFMContext.get().appInstallInfo.isInternalPkg) {
            if (UserApiExecutor.cUserStatus.isPublicProduct()) {
                // 安装包切换后，修改环境
                if (NetworkApiExecutor.getHostType() != 0) {
                    Toaster.show("检测到安装包变化，已调整网络环境设置")
                }
                // Host type 0 is written even when it is already 0; the toast only appears when it
                // was something else.
                BaseContext.get().getManager(DebugHostTypeManager::class.java).hostType = 0
            }
            // Only a ReportingTracker has a debug-report switch: public products turn it off, with
            // a toast if it was on, and all others turn it on.
            DoubanFMContext.get().tracker.let {
                if (it is ReportingTracker) {
                    if (UserApiExecutor.cUserStatus.isPublicProduct()) {
                        if (it.isDebugReport()) {
                            Toaster.show("检测到安装包变化，已调整上报环境设置")
                        }
                        it.setDebugReport(false)
                    } else {
                        it.setDebugReport(true)
                    }
                }
            }
        }

        // From here on the getters return these in-memory copies, and the ApnManager state is
        // brought in line with the stored 4G switch.
        simulate4G = simulate4GSp
        disableModuleGZip = disableModuleGZipSp
        if (simulate4G == true) {
            ApnManager.setDebugNetState(NetworkObserver.TYPE_4G)
        } else {
            ApnManager.setDebugNetState(null)
        }

        // One bridge instance is captured by the request filter below, so its enabled state is
        // checked on every request.
        val cgiBridge = CgiBridge()
        val userInfoImpl = NetworkUserInfoImpl()
        // we need to set network user info
        CycloneBuilder.shared.setUserProvider(userInfoImpl)
        // Wraps whatever hook is already installed, so device and uid parameters are added here
        // while login and network filling still reach the previous hook.
        CycloneBuilder.shared.requestHook =
            NetworkInfoWrapper(CycloneBuilder.shared.requestHook)
        CycloneBuilder.settings.userAgentImpl = UserAgentImpl()

        WebViewCgiRequestImpl.init()

        // disableModuleGZip was just loaded from preferences, so this applies the stored gzip
        // switch.
        enableNetworkOverride(disableModuleGZip ?: false)

        // Cgi
        CycloneBuilder.cgi.cgiConfigImpl = CgiConfig("", MUSICS).apply { cacheKey(0) }
        CycloneBuilder.cgi.backupCgiConfigImpl = CgiConfig("", MUSICS).apply { cacheKey(0) }
        // Registers one HostConfig for the API host, built from the staging host twice, two
        // regional hosts each mapped to itself and a connection-test URL.
        CycloneBuilder.cgi.internalDomainMap = HostConfigMap<String, HostConfig>().apply {
            put(
                "api.musicservice.example",
                HostConfig(
                    "api.musicservice.example",
                    "staging.musicservice.example",
                    "staging.musicservice.example",
                    hashMapOf(
                        "south.musicservice.example" to "south.musicservice.example",
                        "east.musicservice.example" to "east.musicservice.example"
                    ),
                    "https://api.musicservice.example/connectiontest"
                )
            )
        }

        // Flag
        CycloneBuilder.shared.flags = NetworkFlagsDefault()
        // Makes every CGI host follow the debug host type, including the 0 forced above for public
        // products.
        CycloneBuilder.settings.cgiHostResolver = CgiHostResolverImpl()
        // eligible requests are handed over to the cgi bridge instead of the normal pipeline
        CycloneBuilder.settings.requestFilter = object : RequestFilter {
            override fun filter(request: Request): Boolean {
                // Checks short-circuit left to right: bypassed, disabled or unsupported requests
                // return false without consulting Network2Config. If Network2Config approves, the
                // bridge handles the request and the filter returns true; otherwise it returns
                // false.
                return false || (!request.isBypassBridge() && cgiBridge.isEnabled() && cgiBridge.canHandle(request) &&
                        Network2Config.isNetwork2Engine(request).also { isNetwork2Engine ->
                            if (isNetwork2Engine) {
                                cgiBridge.handle(request)
                            }
                        }
                        )
            }
        }

        // 此调用位于cycloneBuilder后面
        try {
            // Any Throwable from loading the native library is only logged, so onCreate still
            // completes.
            MERJni.loadSo()
        } catch (t: Throwable) {
            L.e("MOONetLifecycle", "MERJni loadSo error", t)
        }
    }
}
