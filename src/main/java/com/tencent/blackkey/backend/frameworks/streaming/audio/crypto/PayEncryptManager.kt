/*
 * A manager interface with no members of its own; the Import annotation names
 * DefaultPayEncryptManager as its default implementation.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio.crypto

import com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl.DefaultPayEncryptManager
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.Import

@Import(defaultImpl = DefaultPayEncryptManager::class)
interface PayEncryptManager : IManager
