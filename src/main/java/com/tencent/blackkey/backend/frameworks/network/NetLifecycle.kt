package com.tencent.blackkey.backend.frameworks.network

import android.content.Context
import com.tencent.tme.platform.inject.contracts.Injector
import com.tencent.tme.platform.inject.contracts.ensureInjectProvider
import com.tencent.tme.platform.lifecycle.contracts.ILifecycleAwareAndroid
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware

@LifecycleAware
class NetLifecycle : ILifecycleAwareAndroid {
    override fun onCreate(context: Context) {
        val net = Net(context)
        val cycBootstrap = ensureInjectProvider(context)
                .getInjector(CycloneBootstrap::class.java)
        // Zero or several bootstraps are both rejected; the message lists every implementation
        // found.
        if (cycBootstrap.size != 1) {
            throw IllegalArgumentException("需要实现${CycloneBootstrap::class.java}.并且加上注解${Injector::class}已发现的实现: ${cycBootstrap.joinToString(",") { it.javaClass.toString() }}")
        }
        val curBootstrap = cycBootstrap.first()
        // The bootstrap gets the context before it is handed to Net.
        curBootstrap.onInjected(context)
        net.init(curBootstrap)
    }
}
