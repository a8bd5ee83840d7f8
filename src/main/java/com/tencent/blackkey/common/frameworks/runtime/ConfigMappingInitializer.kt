/*
 * Injectable multi-implementation contract whose implementations write class-to-class entries into
 * a mutable map the caller passes in, rather than returning a new one.
 */
package com.tencent.blackkey.common.frameworks.runtime

import com.tencent.blackkey.common.frameworks.moduler.NotProguard
import com.tencent.tme.platform.inject.contracts.IInjectMulti
import com.tencent.tme.platform.inject.contracts.NeedInject

@NeedInject
@NotProguard
interface ConfigMappingInitializer : IInjectMulti {
    fun initiateMapping(mapping: MutableMap<Class<out Any>, Class<out Any>>)
}
