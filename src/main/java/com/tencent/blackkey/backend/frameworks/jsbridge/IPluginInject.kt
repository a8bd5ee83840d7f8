/*
 * Injection contract through which several providers each supply custom and platform plugin lists,
 * built from an Android Context.
 */
package com.tencent.blackkey.backend.frameworks.jsbridge

import android.content.Context
import com.tencent.tme.platform.inject.contracts.IInjectMulti
import com.tencent.tme.platform.inject.contracts.NeedInject

@NeedInject
interface IPluginInject : IInjectMulti {
    fun createCustomPlugins(context: Context): List<CustomPlugin>
    fun createPlatformPlugins(context: Context): List<PlatformPlugin>
}
