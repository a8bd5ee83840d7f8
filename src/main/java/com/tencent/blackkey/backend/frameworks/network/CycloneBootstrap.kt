package com.tencent.blackkey.backend.frameworks.network

import android.content.Context
import com.tencent.tme.platform.inject.contracts.IInjectOne
import com.tencent.tme.platform.inject.contracts.NeedInject
import lib.cyclone.core.CycloneBuilder

/**
 * NetLifecycle requires exactly one implementation of this and fails startup otherwise.
 */
@NeedInject
interface CycloneBootstrap : IInjectOne {
    fun init(context: Context, builder: CycloneBuilder)
}
