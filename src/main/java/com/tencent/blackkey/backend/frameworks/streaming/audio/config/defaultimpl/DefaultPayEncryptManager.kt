/*
 * Provides a PayEncryptManager whose lifecycle hooks do nothing and which exposes a public
 * per-instance list of strategies typed as Any; the list starts empty and this class never adds to
 * it.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl

import com.tencent.blackkey.backend.frameworks.streaming.audio.crypto.PayEncryptManager
import com.tencent.blackkey.common.frameworks.moduler.Implementation
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext

@Implementation
class DefaultPayEncryptManager : PayEncryptManager {
    override fun onCreate(context: RuntimeContext) = Unit

    override fun onDestroy(context: RuntimeContext) = Unit

    val encryptStrategies: ArrayList<Any> = ArrayList()
}
