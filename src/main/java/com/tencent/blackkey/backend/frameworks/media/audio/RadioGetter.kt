/*
 * Function object that maps a radio id to its Radio by asking the RadioManager of the runtime
 * context on every call.
 */
package com.tencent.blackkey.backend.frameworks.media.audio

import com.tencent.blackkey.backend.frameworks.media.audio.radio.RadioManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.media.player.radio.Radio

internal class RadioGetter(private val context: RuntimeContext) : (Long) -> Radio {
    override fun invoke(p1: Long): Radio {
        return context.getManager(RadioManager::class.java).getRadio(p1)
    }
}
