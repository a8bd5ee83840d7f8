/*
 * Connector whose Intent targets AudioPlayService in the root context, so it binds that service
 * through the inherited ServiceConnector flow.
 */
package com.tencent.blackkey.backend.adapters.managers

import android.content.Intent
import com.tencent.blackkey.backend.frameworks.media.audio.service.AudioPlayService
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import proguard.annotation.Keep

@Keep
class AudioPlayServiceConnector(context: RuntimeContext, canonicalClass: Class<IManager>)
    : ServiceConnector(context, canonicalClass, Intent(context.rootContext, AudioPlayService::class.java))
