/*
 * Tinker loader entry point that names ContainerApplication as its delegate and passes a flags
 * value of 15 on Android Q and below, or 0 above Q. Its modularContext is read from
 * AppContainer.instance on each access.
 */
package com.tencent.tme.platform.container.impl

import android.os.Build

import com.tencent.blackkey.common.frameworks.runtime.IModularContextProvider
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.tinker.loader.app.TinkerApplication
import com.tencent.tme.platform.container.contracts.AppContainer

open class ContainerTinkerApplication : TinkerApplication(
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) 15 else 0,
    "com.tencent.tme.platform.container.impl.ContainerApplication",
), IModularContextProvider {
    override val modularContext: RuntimeContext
        get() = AppContainer.instance.modularContext
}
