package com.tencent.blackkey.backend.adapters.network.config

import com.tencent.qqmusic.modular.framework.encrypt.logic.MERJni
import com.tencent.qqmusicplayerprocess.network.MusicRequest

/**
 * Which requests go to the second network engine (the native one): the CGI module requests, while
 * that engine is loaded.
 */
object Network2Config {
    @JvmStatic
    fun isNetwork2Engine(request: MusicRequest): Boolean = MERJni.isLoaded() && request.isModuleRequest
}
