package com.tencent.blackkey.backend.frameworks.network

import android.content.Context
import com.tencent.tme.platform.inject.contracts.IInjectMulti
import com.tencent.tme.platform.inject.contracts.NeedInject
import lib.cyclone.core.CycloneBuilder

@NeedInject
interface CycloneInitiator : IInjectMulti {
    fun init(context: Context, builder: CycloneBuilder)
}
