/*
 * Supplies the logger with one file adapter that writes into the given log directory, using the
 * runtime's debug flag and the current process name.
 */
package com.tencent.blackkey.common.adapters.log

import android.content.Context
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.component.logger.ILogAdapterInject
import com.tencent.tme.platform.inject.contracts.Injector
import java.io.File

@Injector
class LogAdapterInject : ILogAdapterInject {

    override fun createLogAdapters(context: Context, logDir: File) = listOf(
        FileLogAdapter(
            logDir,
            FrameworkRuntime.from(context).env.debug,
            FrameworkRuntime.from(context).processInfo.processName()
        )
    )

    /**
     * Nothing to set up here, because the runtime values are read when the adapters are created.
     */
    override fun onInjected(context: Context) {

    }
}
