/*
 * Provides an ISafeModeInject whose hooks do nothing and whose level is always 0.
 */
package com.tencent.tme.platform.container.impl

import android.content.Context
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.tinker.entry.ApplicationLike
import com.tencent.tme.platform.container.contracts.ISafeModeInject

class NoSafeModeInject : ISafeModeInject {
    /**
     * Nothing is stored here, so onInjected has no state to use.
     */
    override fun init(runtimeContext: RuntimeContext, applicationLike: ApplicationLike) {
    }

    override fun onInjected(context: Context) {
    }

    override fun safeModeLevel(): Int {
        return 0
    }
}
