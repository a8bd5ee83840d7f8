/*
 * Injectable multi-provider contract through which each implementation adds portals to the shared
 * PortalBuilder before PortalLauncher starts the portal manager.
 */
package com.tencent.blackkey.frontend.adapters.portal

import com.tencent.tme.platform.inject.contracts.IInjectMulti
import com.tencent.tme.platform.inject.contracts.NeedInject
import lib.common.portal.PortalConfig.PortalBuilder

@NeedInject
interface IPortalBuilderInject : IInjectMulti {
    fun build(builder: PortalBuilder)
}
