/*
 * Starts the batch favorite request when the Single is subscribed, and lets disposal cancel it by
 * the id that send returns. requestId holds -1 until that id is stored, and the cancellable skips
 * cancelling while it is -1.
 */
package com.tencent.blackkey.backend.userdata

import com.tencent.blackkey.backend.userdata.response.WriteFavResponse
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusicplayerprocess.network.MusicRequest
import com.tencent.qqmusicplayerprocess.network.MusicRequestSender

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal class BatchSetFavSubscriber(
    private val request: MusicRequest
) : SingleOnSubscribe<WriteFavResponse> {

    private var requestId: Int = -1

    @Throws(Exception::class)
    override fun subscribe(e: SingleEmitter<WriteFavResponse>) {
        // The cancellable is registered before the send, so a disposal that comes after the id is
        // stored reaches the cancel call.
        e.setCancellable {
            if (requestId != -1) {
                MusicRequestSender.cancel(requestId)
            }
        }

        requestId = MusicRequestFactory.send(request, BatchSetFavCallback(e, WriteFavResponse::class.java))
    }
}
