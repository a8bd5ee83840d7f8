/*
 * Acts as the Tinker application delegate that starts the modular app. On onCreate it creates the
 * app's MainEntrance by reflection and publishes the RuntimeContext that the entrance returns as
 * modularContext. It then runs the injected safe-mode hook and builds the AppContainer. The order
 * matters because the safe-mode hook and the container both use the context that the entrance
 * produces.
 */
package com.tencent.tme.platform.container.impl

import android.app.Application
import android.content.Context
import android.content.Intent

import androidx.annotation.CallSuper

import com.tencent.blackkey.common.frameworks.runtime.IModularContextProvider
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.tinker.entry.DefaultApplicationLike
import com.tencent.tme.platform.container.contracts.AppContainer
import com.tencent.tme.platform.container.contracts.IAppContainer
import com.tencent.tme.platform.container.contracts.IMainEntrance
import com.tencent.tme.platform.container.contracts.ISafeModeInject
import com.tencent.tme.platform.inject.contracts.ensureInjectProvider

class ContainerApplication(
    application: Application, tinkerFlags: Int, tinkerLoadVerifyFlag: Boolean,
    applicationStartElapsedTime: Long, applicationStartMillisTime: Long, tinkerResultIntent: Intent
) : DefaultApplicationLike(
    application,
    tinkerFlags,
    tinkerLoadVerifyFlag,
    applicationStartElapsedTime,
    applicationStartMillisTime,
    tinkerResultIntent
), IModularContextProvider {

    override lateinit var modularContext: RuntimeContext

    private var mContainer: IAppContainer? = null

    /**
     * Derives the class name from the package name, e.g. package com.example.app gives
     * com.example.app.MainEntrance, then creates it through its no-arg constructor. Any failure to
     * load the class is rethrown as IllegalArgumentException, as is a class that does not
     * implement IMainEntrance.
     */
    private fun createEntrance(base: Context): IMainEntrance {
        val clz = base.packageName + ".MainEntrance"
        val impl =
            try { Class.forName(clz) } catch ( e: Throwable) { throw IllegalArgumentException("需要声明"+clz, e) }.newInstance()

        if (impl !is IMainEntrance) {
            throw IllegalArgumentException(clz+"必须实现"+IMainEntrance::class.java)
        }

        return impl
    }

    @CallSuper
    override fun onCreate() {
        super.onCreate()
        val base = application
        val appEntrance = createEntrance(base)

        val context = appEntrance
            .onCreateContext(base)
            .also { modularContext = it }
        //驱动安全模式
        ensureInjectProvider(base).getInjector(ISafeModeInject::class.java).let {
            (if (it.size != 1) {NoSafeModeInject()} else {it.first()}).apply {
                onInjected(base)
            }.also {
                (it as ISafeModeInject).init(context, this)
            }
        }

        mContainer = AppContainer.create(context, appEntrance)
    }

}
