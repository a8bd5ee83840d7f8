/*
 * Starts the portal manager when the Android create event fires, or when init is called directly.
 * launch installs a logger that writes to L and names the app after its package. It then lets
 * every injected IPortalBuilderInject add portals to one builder and passes the built config to
 * PortalManager.init.
 */
package com.tencent.blackkey.frontend.adapters.portal

import android.content.Context
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.inject.contracts.ensureInjectProvider
import com.tencent.tme.platform.lifecycle.contracts.AndroidLifecycleEvent
import com.tencent.tme.platform.lifecycle.contracts.ILifecycleAwareAndroid
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware
import lib.common.portal.PortalConfig
import lib.common.portal.PortalLogger
import lib.common.portal.PortalManager
import kotlin.jvm.JvmStatic

@LifecycleAware(event = AndroidLifecycleEvent::class)
class PortalLauncher : ILifecycleAwareAndroid {
    /**
     * A null tag falls back to PORTAL and a null message to a fixed placeholder, so L never
     * receives null.
     */
    private class PortalLogAdapter: PortalLogger {
        override fun e(tag: String?, msg: String?) {
            L.error(tag ?: "PORTAL", msg ?: "EMPTY MESSAGE")
        }
        override fun i(tag: String?, msg: String?) {

            L.info(tag ?: "PORTAL", msg ?: "EMPTY MESSAGE")
        }
    }

    override fun onCreate(context: Context) {
        launch(context)
    }

    companion object {

        @JvmStatic
        fun init(context: Context) {
            launch(context)
        }

        @JvmStatic
        fun launch(context: Context) {
            PortalManager.setLogger(PortalLogAdapter())
            val builder = PortalConfig.newBuilder(context)
            // Dots become underscores, so com.example.app becomes com_example_app.
            builder.appName = context.packageName.replace(".", "_")

            val injector = ensureInjectProvider(context)
                .getInjector(IPortalBuilderInject::class.java)
            // Every provider gets onInjected before any provider builds, so each one is set up
            // before the builder sees portals.
            injector.forEach {
                it.onInjected(context)
            }
            injector.forEach {
                it.build(builder)
            }
            // The config is built only after every provider has added its portals.
            PortalManager.init(builder.build())
        }
    }
}
