/*
 * Manager contract for network restrictions keyed by RestrictType: set one for a duration, clear
 * it, or check it. @Import names NoNetworkRestrict as the default implementation.
 */
package com.tencent.blackkey.apn.restrict

import com.tencent.blackkey.apn.restrict.exception.NetworkRestrictedException
import com.tencent.blackkey.backend.frameworks.network.NetworkException
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.Import

@Import(defaultImpl = NoNetworkRestrict::class)
interface INetworkRestrict : IManager {
    /**
     * Signals an active restriction by throwing NetworkRestrictedException; it may also throw
     * NetworkException.
     */
    @Throws(NetworkRestrictedException::class, NetworkException::class)
    fun ensureNoRestrict(restrictType: RestrictType)
    fun setRestrict(restrictType: RestrictType, duration: Long)
    fun clearRestrict(restrictType: RestrictType)
}
