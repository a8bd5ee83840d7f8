/*
 * Injectable multi-provider contract: each implementation returns its log adapters for a given
 * context and log directory.
 */
package com.tencent.blackkey.component.logger

import android.content.Context
import com.tencent.tme.platform.inject.contracts.IInjectMulti
import com.tencent.tme.platform.inject.contracts.NeedInject
import lib.log.adapter.LogAdapter
import java.io.File

@NeedInject
interface ILogAdapterInject : IInjectMulti {
    fun createLogAdapters(context: Context, logDir: File): List<LogAdapter>
}
