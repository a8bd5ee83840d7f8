package com.tencent.blackkey.common.frameworks.config

import com.google.gson.j_2
import com.tencent.blackkey.common.frameworks.moduler.Implementation
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import h.b.l0.c_2

@Implementation
class EmptyConfigManager : IConfigManager {
    override fun onCreate(runtime: RuntimeContext) {

    }

    override fun onDestroy(runtime: RuntimeContext) {

    }

    override fun <T> getConfig(config: Class<T>, key: String): T? {
        return null
    }

    override fun <T> getOrRegister(clazz: Class<T>, key: String, factory: c_2<j_2, Class<T>, T>): T? {
        return null
    }

    override fun <T> registerHolder(clazz: Class<T>, key: String, factory: c_2<j_2, Class<T>, T>)  {
    }

    override fun <T> unregisterHolder(clazz: Class<T>, key: String) {
    }
}
