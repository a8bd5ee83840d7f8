/*
 * Switches playback to an item already in the play list, chosen by its play media id. jumpToPlay
 * obtains the remote IAudioMediaPlayManager as a Single and maps it through MediaLookup.
 * MediaLookup finds the item and submits a ChangeIndexRequest for it, and the response to that
 * request becomes the Single's value. The lifecycle hooks do nothing.
 */
package com.tencent.blackkey.backend.api.manager

import com.tencent.blackkey.backend.frameworks.media.ChangeIndexRequest
import com.tencent.blackkey.backend.frameworks.media.MediaPlayResponse
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent

import io.reactivex.Single
import io.reactivex.functions.Function

class JumpToPlayManager : IManager {

    /**
     * No lookup happens until the Single is subscribed. An id that is not found reaches the
     * subscriber as a NoSuchElementException through onError, since RxJava's map turns exceptions
     * thrown by its function into errors.
     */
    fun jumpToPlay(id: Long): Single<MediaPlayResponse> {
        return FrameworkRuntime
            .from(BaseContext.getInstance())
            .getRemoteManager(IAudioMediaPlayManager::class.java)
            .map(MediaLookup(id))
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    override fun onCreate(context: RuntimeContext) {
    }

    override fun onDestroy(context: RuntimeContext) {
    }

    private class MediaLookup(private val id: Long) : Function<IAudioMediaPlayManager, MediaPlayResponse> {

        /**
         * Uses the same manager instance both to find the item and to send the request, with
         * extraInfo left null.
         */
        override fun apply(it: IAudioMediaPlayManager): MediaPlayResponse {
            return it.findByPlayMediaId(id)
                ?.let { info ->
                    val request = ChangeIndexRequest(
                        playMediaInfo = info,
                        extraInfo = null
                    )
                    it.mediaRequest(request)
                } ?: throw NoSuchElementException("media $id is not in the play list")
        }

    }
}
