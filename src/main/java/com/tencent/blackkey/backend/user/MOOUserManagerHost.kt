/*
 * Tracks the current user's login and VIP state and reacts when either changes. onCreate
 * subscribes to the UserManager status stream. In the main process each emission reports the
 * device WNS id to the push token server, binding it on login and unbinding it on logout. It also
 * compares a stored "uin plus VIP flag" string with the current one. A logout resets the play
 * session, while a VIP loss only sets a flag. The playlist-position listener consumes that flag on
 * the next index change and deletes songs that can no longer be played. Every Rx subscription goes
 * into one CompositeDisposable, which onDestroy clears after unregistering the push handlers.
 */
package com.tencent.blackkey.backend.user

import com.google.gson.annotations.SerializedName
import com.tencent.blackkey.app.push.SongRightPushHandler
import com.tencent.blackkey.app.push.VipPushHandler
import com.tencent.blackkey.backend.adapters.ipc.annotations.MainProcess
import com.tencent.blackkey.backend.adapters.ipc.annotations.MultipleProcess
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.frameworks.login.LoginStatus
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.frameworks.login.persistence.User
import com.tencent.blackkey.backend.frameworks.media.DeletePlayMediaRequest
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.backend.frameworks.network.NetErrorHook
import com.tencent.blackkey.backend.playback.AudioPlayerHostMainProcess
import com.tencent.blackkey.backend.songinfo.SongRightRepository
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.ModularContext
import com.tencent.blackkey.common.frameworks.runtime.remoteContext
import com.tencent.blackkey.common.utils.GsonHelper
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.utils.AsyncRunner
import com.tencent.blackkey.utils.RxSubscribeHelper
import com.tencent.blackkey.utils.SongIdConverter
import com.tencent.feedback.eup.CrashReport
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusiccommon.cgi.request.JsonRequest
import com.tencent.tme.platform.push.contracts.IPushDataHandler
import com.tencent.tme.platform.push.contracts.PushManager

import shared.platform.common.storage.preference.delegate.impl.PrefStringDelegate
import ext.open.app.android.wns.WnsGlobals

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.SimpleTimeZone

class MOOUserManagerHost : IManager {
    /**
     * onDestroy clears this container; clear() disposes the current subscriptions but still
     * accepts new ones.
     */
    val disposable = CompositeDisposable()
    private val vipPushHandler = VipPushHandler()
    private val songRightPushHandler = SongRightPushHandler()

    @MainProcess
    private var isDowngraded = false

    @MainProcess
    private var lastUser: User? = null

    @MainProcess
    private fun bindWnsToUser(user: User, toBind: Boolean) {
        L.i(TAG, "[bindWnsToUser]")

        val wid = WnsGlobals.wnsId.get().toLong()

        // A non-positive id means there is no WNS id to report, so no request is made.
        if (wid <= 0) {
            L.e(TAG, "[bindWnsToUser] wid: $wid, skip. ")
            return
        }

        val musicId = user.uin

        // the api name is split into module and method
        val api = "fm.mooPush.MooDeviceTokenServer.DeviceTokenReport".split(".")
        // For example, "fm.mooPush.MooDeviceTokenServer.DeviceTokenReport" gives the method
        // "DeviceTokenReport" and the module "fm.mooPush.MooDeviceTokenServer".
        val method = api.last()
        val module = api.dropLast(1).joinToString(".")
        val params = GsonHelper.Json.Builder().build { builder ->
            builder.put("optype", if (toBind) 0 else 1)
            builder.put("wid", if (wid > 0) "$wid" else "")
            builder.put("musicid", musicId)
        }
        // If the builder yields no params, the request is built without a JSON body.
        val requestArgs = (if (params == null) {
            MusicRequestFactory.create(module, method)
        } else {
            MusicRequestFactory.create(module, method, JsonRequest.fromParams(params))
        }).buildRequest()

        // RequestSingle sends the request only when subscribed; errors go to NetErrorHook first
        // and are then logged by the error consumer.
        disposable.add(Single.create(RequestSingle(requestArgs))
            .doOnError { NetErrorHook.onNetError(it) }
            .subscribe({ response ->
                L.i(TAG, "[bindWnsToUser] response: ${response.retCode} ${response.errorMsg}")
            }, { e ->
                L.e(TAG, "[bindWnsToUser]", e)
            }))
    }

    private fun addPlayListIndexChangeListener() {
        // The remote play manager arrives asynchronously; the nested event subscription is added
        // to the same container, so one clear() stops both.
        disposable.add(
            remoteContext(BaseContext.get()).getRemoteManager(IAudioMediaPlayManager::class.java)
                .subscribe({ remoteManager ->
                    disposable.add(
                        remoteManager.eventDispatcher
                            .playListPositionChanged()
                            .observeOn(RxSubscribeHelper.requireIPCScheduler())
                            .subscribe {
                                L.i(TAG, "receive PlayListIndexChangedEvent isDowngraded = $isDowngraded")
                                // Cleanup waits for the next playlist index change after a
                                // downgrade; the flag is cleared first, so one downgrade causes
                                // one cleanup.
                                if (isDowngraded) {
                                    isDowngraded = false
                                    // clear disable songs.
                                    clearSongsWithoutPlayingPermission()
                                }
                            }
                    )
                }, { e ->
                    L.e(TAG, "addPlayListIndexChangeListener remoteManager fail!! ", e)
                })
        )
    }

    private fun clearSongsWithoutPlayingPermission() {
        L.i(TAG, "clearSongsWithoutPlayingPermission call")

        // Reads the playlist, maps it to song ids, looks up rights on the io scheduler, collects
        // positions of songs that cannot play, then deletes those songs by id from a freshly read
        // playlist.
        disposable.add(
            remoteContext(BaseContext.get()).getRemoteManager(IAudioMediaPlayManager::class.java)
                .map {
                    it.getPlayList()
                        .mapNotNull { info -> SongIdConverter.fromPlayMediaInfo(info) }
                }
                .observeOn(Schedulers.io())
                .flatMap { songIds ->
                    BaseContext.get().getManager(SongRightRepository::class.java).songs(songIds)
                }
                .flatMap { songs ->
                    val disablePlayingSongIndexes = ArrayList<Int>()

                    // Positions are taken from the order of the list that songs() returns.
                    songs.forEachIndexed { index, song ->
                        if (!SongIdConverter.canPlay(song)) {
                            disablePlayingSongIndexes.add(index)
                        }
                    }

                    remoteContext(BaseContext.get()).getRemoteManager(IAudioMediaPlayManager::class.java)
                        .map {
                            val playlist = it.getPlayList()
                            // Positions are mapped onto the playlist as it is now; getOrNull drops
                            // any position past its end, so if the list shrank to 3 items, index 5
                            // is skipped.
                            val deleteSongIds = disablePlayingSongIndexes.mapNotNull { index -> playlist.getOrNull(index)?.id }.toLongArray()
                            it.mediaRequest(DeletePlayMediaRequest(deleteSongIds))
                        }
                }
                .subscribe({ response ->
                    L.i(TAG, "clearSongsWithoutPlayingPermission it.playlist.size = ${response?.playlist?.size}")
                }, { e ->
                    L.e(TAG, "clearSongsWithoutPlayingPermission", e)
                })
        )
    }

    @MainProcess
    private fun dispatchUinOrVipChanged(last: String, current: String) {
        when {
            // A non-empty value followed by an empty one is a logout. Every other change, such as
            // login, user switch, or VIP gain or loss, recomputes isDowngraded. For example,
            // "123-VIP" to "123" gives true, and "" to "123" gives false.
            last.isNotEmpty() && current.isEmpty() -> {
                // user is logged out, just clear all playlist.
                remoteContext(BaseContext.get()).getRemoteManager(IAudioMediaPlayManager::class.java)
                    .map {
                        // map is used only for its side effect, and the result is discarded.
                        AudioPlayerHostMainProcess.resetPlaySession(it)
                    }
                    .doOnError {
                        L.e(TAG, it)
                    }
                    .subscribe()
            }
            // Downgraded from vip user to not vip user.
            else -> isDowngraded = last.contains(VIP_FLAG) && !current.contains(VIP_FLAG)
        }

        L.i(TAG, "[dispatchUinOrVipChanged] last: $last, current: $current, isDowngraded: $isDowngraded")
    }

    private fun getVipRemainTimeInMsOffline(user: User): Long {
        // Works out the remaining VIP time from the locally stored expiry string without a network
        // call. It returns 0 when the string is empty, cannot be parsed, or is already past.
        val vipEndTime = user.vipExpire

        if (vipEndTime.isEmpty()) {
            return 0
        }

        val now = System.currentTimeMillis()

        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        // The expiry is read at a fixed UTC+8 offset (8 × 3600 × 1000 ms), whatever the device
        // time zone is.
        dateFormat.timeZone = SimpleTimeZone(8 * 3600 * 1000, "")
        val vipEndTimeInMs = try {
            dateFormat.parse(vipEndTime).time
        } catch (e: Exception) {
            L.e(TAG, e, "failed to parse vip_end_time")
            return 0
        }

        var remainTime = 0L
        // For example, an expiry 10,000 ms after now returns 10000, and an expiry before now
        // returns 0.
        if (vipEndTimeInMs > now) {
            remainTime = vipEndTimeInMs - now
            L.i(TAG, "[getVipRemainTimeInMsOffline] remainTime: $remainTime")
        }

        return remainTime
    }

    @MultipleProcess
    fun getRawUin(uin: String?): String {
        if (uin == null) {
            return ""
        }

        return if (uin.endsWith(VIP_FLAG)) {
            uin.substring(0, uin.length - VIP_FLAG.length)
        } else {
            uin
        }
    }

    @MultipleProcess
    fun getUinWithVipFlag(): String {
        val uin = if (BaseContext.get().getManager(UserManager::class.java).isLogin()) {
            val user = BaseContext.get().getManager(UserManager::class.java).user()
            if (user != null) {
                val isVip = user.isVip && getVipRemainTimeInMsOffline(user) > 0
                "${user.uin}${if (isVip) VIP_FLAG else ""}"
            } else {
                ""
            }
        } else {
            ""
        }

        L.d(TAG, "[getUinWithVipFlag] $uin")

        return uin
    }

    override fun onCreate(context: ModularContext) {
        // The push handlers and the playlist listener exist only in the main process; the status
        // subscription below runs in every process.
        val isMainProcess = DoubanFMContext.get().processInfo.isMainProcess()

        if (isMainProcess) {
            // register push handlers.
            BaseContext.get().getManager(PushManager::class.java)
                .register(
                    listOf<IPushDataHandler>(
                        // vip change push
                        vipPushHandler,
                        // song right change push
                        songRightPushHandler
                    )
                )

            AsyncRunner.post {
                addPlayListIndexChangeListener()
            }
        }

        // Seeds the crash-report user id from the last uin before the status subscription has
        // delivered anything.
        CrashReport.setUserId(context.rootContext, BaseContext.get().getManager(UserManager::class.java).getLastUin())

        // Emissions are handled on the io scheduler, so the network binding and the preference
        // writes happen off the caller's thread.
        disposable.add(BaseContext.get().getManager(UserManager::class.java).getSourceSticky()
            .observeOn(Schedulers.io())
            .subscribe { status ->
                val currentUin = BaseContext.get().getManager(UserManager::class.java).uin()

                if (isMainProcess) {
                    // Statuses other than LOGIN and NULL neither bind nor unbind.
                    if (status == LoginStatus.LOGIN) {
                        lastUser = BaseContext.get().getManager(UserManager::class.java).user()
                        lastUser?.let {
                            bindWnsToUser(it, true)
                        }
                    } else if (status == LoginStatus.NULL) {
                        lastUser?.let {
                            bindWnsToUser(it, false)
                        }
                        lastUser = null
                    }

                    // check user or vip flag changed
                    val lastUinWithVipFlag = lastUinWithVipFlagSp
                    val currentUinWithVipFlag = getUinWithVipFlag()

                    // Because the comparison is against the stored value, a change made while the
                    // process was not running is caught on the first emission after start.
                    if (lastUinWithVipFlag != currentUinWithVipFlag) {
                        dispatchUinOrVipChanged(lastUinWithVipFlag, currentUinWithVipFlag)
                    }

                    lastUinWithVipFlagSp = currentUinWithVipFlag
                }

                // Written in every process; getLastUin reads it back.
                lastUinSp = currentUin

                CrashReport.setUserId(context.rootContext, currentUin)
            })
    }

    override fun onDestroy(context: ModularContext) {
        if (DoubanFMContext.get().processInfo.isMainProcess()) {
            BaseContext.get().getManager(PushManager::class.java)
                .unregister(
                    listOf<IPushDataHandler>(
                        vipPushHandler,
                        songRightPushHandler
                    )
                )
        }

        // This also ends the playlist listener's subscriptions.
        disposable.clear()
    }

    @MainProcess
    private var lastUinWithVipFlagSp: String by PrefStringDelegate({ DoubanFMContext.get().rootContext }, SP_NAMESPACE, "", KEY_LAST_UIN_WITH_VIP)

    class Response {
        // When the JSON leaves out a field, the defaults -1 and "" stay in place.
        @SerializedName("retcode")
        val retCode: Int = -1

        @SerializedName("errormsg")
        val errorMsg: String = ""
    }

    companion object {
        const val KEY_LAST_UIN = "last_uin"
        const val KEY_LAST_UIN_WITH_VIP = "last_uin_with_vip"
        const val SP_NAMESPACE = "usermanager_host_v2"
        const val TAG = "User#ManagerHost"
        const val VIP_FLAG = "-VIP"

        /**
         * Kept in the companion, so getLastUin works without a manager instance.
         */
        private var lastUinSp: String by PrefStringDelegate({ DoubanFMContext.get().rootContext }, SP_NAMESPACE, "", KEY_LAST_UIN)

        @MultipleProcess
        fun getLastUin(): String {
            return lastUinSp
        }
    }
}
