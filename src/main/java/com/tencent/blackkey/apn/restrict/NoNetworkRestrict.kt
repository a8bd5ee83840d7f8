/*
 * Default INetworkRestrict that does nothing. Every restriction method is empty, so
 * ensureNoRestrict returns normally for any type, and set or clear keeps no state. onLifeCycle
 * only forwards to the interface default.
 */
package com.tencent.blackkey.apn.restrict

import com.tencent.blackkey.common.frameworks.moduler.Implementation
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent

@Implementation
class NoNetworkRestrict: INetworkRestrict {
    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    override fun onCreate(mContext: RuntimeContext) {
    }

    override fun onDestroy(mContext: RuntimeContext) {
    }

    /**
     * Returns for any RestrictType and never throws.
     */
    override fun ensureNoRestrict(restrictType: RestrictType) {
    }

    override fun setRestrict(restrictType: RestrictType, duration: Long) {
    }

    override fun clearRestrict(restrictType: RestrictType) {
    }

}
