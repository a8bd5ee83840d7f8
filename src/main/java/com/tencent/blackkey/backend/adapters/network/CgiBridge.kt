package com.tencent.blackkey.backend.adapters.network

import com.tencent.qqmusic.modular.framework.encrypt.logic.MERJni
import com.tencent.qqmusicplayerprocess.network.MusicRequest

/**
 * Hands CGI module requests to the native network engine (MERJni) instead of the HTTP pipeline,
 * once that engine is loaded.
 */
class CgiBridge {
    fun isEnabled(): Boolean = MERJni.isLoaded()

    fun canHandle(request: MusicRequest): Boolean = request.isModuleRequest

    fun handle(request: MusicRequest) {
        MERJni.request(request.url, request.body)
    }
}
