/*
 * Supplies fallback tracker settings: debug is off, the channel and app ids are empty, the version
 * is zero, and storage is built from the Context passed to onInjected.
 */
package com.tencent.blackkey.backend.frameworks.statistics

import android.content.Context
import com.tencent.blackkey.data.storage.FileStorage
import com.tencent.blackkey.data.storage.StorageLocation
import com.tencent.blackkey.data.storage.TrackerDatabase

open class DefaultTrackerConfig : ITrackerConfig {

    private lateinit var context: Context

    /**
     * Each read builds a new FileStorage in the inner location, named tracker. Reading it before
     * onInjected throws, because context is still unassigned.
     */
    override val storage: FileStorage
        get() = with(context) {
            FileStorage(
                TrackerDatabase(this, packageName),
                StorageLocation.INNER,
                "tracker"
            )
        }

    override val debug: Boolean
        get() = false

    override val channelId: String
        get() = ""

    override val tmeAppId: String
        get() = ""

    override val versionNumber: Long
        get() = 0L

    override fun onInjected(context: Context) {
        this.context = context
    }
}
