/*
 * Adds the login portal to the portal configuration when PortalLauncher calls build. It is called
 * after onInjected, which does nothing here.
 */
package com.tencent.blackkey.frontend.adapters.portal

import android.content.Context
import com.tencent.blackkey.frontend.adapters.portal.login.routes.LoginPortal
import com.tencent.tme.platform.inject.contracts.Injector
import lib.common.portal.PortalConfig.PortalBuilder

@Injector
class LoginPortalBuilder : IPortalBuilderInject {
    override fun onInjected(context: Context) {
    }

    override fun build(builder: PortalBuilder) {
        builder.addPortal(LoginPortal())
    }
}
