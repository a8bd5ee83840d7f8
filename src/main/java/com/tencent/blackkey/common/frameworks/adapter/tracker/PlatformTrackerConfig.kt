/*
 * Adapts the framework runtime to the statistics tracker's configuration contract, where every
 * property is a getter that reads the runtime context at call time. Injection must happen first,
 * because onInjected is what stores that context.
 */
package com.tencent.blackkey.common.frameworks.adapter.tracker

import android.content.Context
import com.tencent.blackkey.backend.frameworks.statistics.ITrackerConfig
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.data.storage.FileStorage
import com.tencent.blackkey.data.storage.StorageLocation
import com.tencent.tme.platform.inject.contracts.Injector

@Injector
open class PlatformTrackerConfig : ITrackerConfig {

    /**
     * Set only in onInjected, so reading any property before injection throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: RuntimeContext

    /**
     * Tracker files are kept in the inner storage location under the "stat" name.
     */
    override val storage: FileStorage
        get() = context.storage[StorageLocation.INNER, "stat"]

    override val tmeAppId: String
        get() = context.env.tmeAppId

    override val debug: Boolean
        get() = context.env.debug

    override val channelId: String
        get() = context.env.channel.id()

    override val versionNumber: Long
        get() = context.env.versionNumber

    override fun onInjected(context: Context) {
        this.context = FrameworkRuntime.from(context)
    }

}
