package com.tencent.blackkey.backend.frameworks.network

import android.content.Context
import com.tencent.tme.platform.inject.contracts.ensureInjectProvider
import lib.cyclone.core.CycloneBuilder

/**
 * Sets up the request layer at start: the bootstrap first, then every [CycloneInitiator] that the
 * inject provider holds, all on the shared [CycloneBuilder].
 */
class Net(private val context: Context) {

    fun init(bootstrap: CycloneBootstrap) {
        val builder = CycloneBuilder.shared
        bootstrap.init(context, builder)
        ensureInjectProvider(context).getInjector(CycloneInitiator::class.java).forEach {
            it.onInjected(context)
            it.init(context, builder)
        }
    }

    companion object {
        /**
         * Runs block with the shared request layer.
         */
        @JvmStatic
        fun send(block: (CycloneBuilder) -> Unit) {
            block(CycloneBuilder.shared)
        }
    }
}
