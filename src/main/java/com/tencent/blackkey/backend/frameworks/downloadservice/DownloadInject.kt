/*
 * Injected contract exposing currentUin, resolved through the platform inject provider.
 */
package com.tencent.blackkey.backend.frameworks.downloadservice

import com.tencent.tme.platform.inject.contracts.IInject
import com.tencent.tme.platform.inject.contracts.NeedInject

@NeedInject
interface DownloadInject : IInject {
    val currentUin: Long
}
