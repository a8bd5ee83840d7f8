/*
 * Lifecycle participant tied to LifecycleStage whose onCreate passes the Android context to
 * ScreenUtils.init. It overrides no other stage.
 */
package com.tencent.blackkey.frontend.utils

import android.content.Context
import com.tencent.tme.platform.lifecycle.contracts.ILifecycleAwareAndroid
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware
import com.tencent.tme.platform.lifecycle.contracts.LifecycleStage

@LifecycleAware(LifecycleStage::class)
class DisplayEnvLifecycle : ILifecycleAwareAndroid {
    override fun onCreate(context: Context) {
        ScreenUtils.init(context)
    }
}
