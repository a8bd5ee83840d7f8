package com.tencent.blackkey.app.push

import android.content.Context
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.frameworks.login.model.UserVipInfo
import com.tencent.blackkey.backend.songinfo.SongRightRepository
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.utils.GsonHelper
import com.tencent.tme.platform.push.contracts.IPushDataHandler
import com.tencent.tme.platform.push.contracts.PushData
import io.reactivex.Completable

/**
 * Takes the pushes carrying the user's new VIP state: the signed-in user gets it, and the song
 * rights that depended on the old state are checked again.
 */
class VipPushHandler : IPushDataHandler {

    override val acceptType: Int
        get() = PUSH_TYPE

    override fun handle(context: Context, dataList: List<PushData>): Completable = Completable.fromAction {
        val user = BaseContext.get().getManager(UserManager::class.java).user() ?: return@fromAction
        dataList.forEach { user.applyVipInfo(GsonHelper.fromJson(it.content, UserVipInfo::class.java)) }
        BaseContext.get().getManager(SongRightRepository::class.java).checkShouldExpireAll()
    }

    /** Nothing is shown for these pushes, so there is nothing to take back. */
    override fun clear(pid: String): Completable = Completable.complete()

    companion object {
        const val PUSH_TYPE = 2
    }
}
