/*
 * Injectable multi-implementation contract like ConfigMappingInitializer, except both keys and
 * values of the caller's map must be IManager subclasses.
 */
package com.tencent.blackkey.common.frameworks.runtime

import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.NotProguard
import com.tencent.tme.platform.inject.contracts.IInjectMulti
import com.tencent.tme.platform.inject.contracts.NeedInject

@NeedInject
@NotProguard
interface ManagerMappingInitializer : IInjectMulti {
    fun initiateMapping(mapping: MutableMap<Class<out IManager>, Class<out IManager>>)
}
