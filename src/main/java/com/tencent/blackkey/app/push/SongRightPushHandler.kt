package com.tencent.blackkey.app.push

import android.content.Context
import com.tencent.blackkey.backend.songinfo.SongRightRepository
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.tme.platform.push.contracts.IPushDataHandler
import com.tencent.tme.platform.push.contracts.PushData
import io.reactivex.Completable

/**
 * Takes the pushes saying that the user's song rights changed: the rights recorded so far are
 * dropped, so the songs are asked for again.
 */
class SongRightPushHandler : IPushDataHandler {

    override val acceptType: Int
        get() = PUSH_TYPE

    override fun handle(context: Context, dataList: List<PushData>): Completable =
        if (dataList.isEmpty()) Completable.complete()
        else Completable.fromAction { BaseContext.get().getManager(SongRightRepository::class.java).checkShouldExpireAll(true) }

    /** Nothing is shown for these pushes, so there is nothing to take back. */
    override fun clear(pid: String): Completable = Completable.complete()

    companion object {
        const val PUSH_TYPE = 3
    }
}
