/*
 * Declares the injectable tracker settings: where its files are stored, a debug flag, channel and
 * app ids, and a version number.
 */
package com.tencent.blackkey.backend.frameworks.statistics

import com.tencent.blackkey.data.storage.FileStorage
import com.tencent.tme.platform.inject.contracts.IInject
import com.tencent.tme.platform.inject.contracts.NeedInject

@NeedInject
interface ITrackerConfig : IInject {

    val storage: FileStorage

    val debug: Boolean

    val channelId: String

    val tmeAppId: String

    val versionNumber: Long
}
