package com.tencent.blackkey.backend.api.manager

import com.tencent.blackkey.backend.frameworks.media.ChangeIndexRequest
import com.tencent.blackkey.backend.frameworks.media.MediaPlayResponse
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent

import h.b.b0
import h.b.l0.i_2

class JumpToPlayManager : IManager {

    fun jumpToPlay(id: Long): b0<MediaPlayResponse> {
        return FrameworkRuntime
            .from(BaseContext.getInstance())
            .getRemoteManager(IAudioMediaPlayManager::class.java)
            .f(MediaLookup(id))
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    override fun onCreate(context: RuntimeContext) {
    }

    override fun onDestroy(context: RuntimeContext) {
    }

    private class MediaLookup(private val id: Long) : i_2<IAudioMediaPlayManager, MediaPlayResponse?> {

        override fun apply(it: IAudioMediaPlayManager): MediaPlayResponse? {
            return it.findByPlayMediaId(id)
                ?.let { info ->
                    val request = ChangeIndexRequest(
                        playMediaInfo = info,
                        infoList = null
                    )
                    it.mediaRequest(request)
                }
        }

    }
}
