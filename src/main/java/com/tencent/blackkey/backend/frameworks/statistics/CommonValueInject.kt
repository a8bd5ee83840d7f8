/*
 * Declares an injectable contract whose implementations add string key-value pairs to the mutable
 * result map, given an Android Context.
 */
package com.tencent.blackkey.backend.frameworks.statistics

import android.content.Context
import com.tencent.tme.platform.inject.contracts.IInjectMulti
import com.tencent.tme.platform.inject.contracts.NeedInject

@NeedInject
interface CommonValueInject : IInjectMulti {
    fun fillCommonValues(context: Context, result: MutableMap<String, String>)
}
