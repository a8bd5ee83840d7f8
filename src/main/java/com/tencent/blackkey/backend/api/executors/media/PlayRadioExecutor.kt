/*
 * Handles the media playRadio command: it reads the radio id, the player flag, the source path and
 * optional paired preload songs and ext entries from the params, then fetches the remote audio
 * play manager as a Single. PreloadThenPlay pushes any preload songs first, and only after that
 * does the success block build the play request. The success block then either requests playback
 * directly or queues it on the main-process radio loading queue. The outcome goes back through
 * reply, and the subscription is registered with addDisposable.
 */
package com.tencent.blackkey.backend.api.executors.media

import android.os.Parcelable
import com.google.gson.JsonObject
import com.tencent.blackkey.apihub.core.executor.BaseExecutor
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.api.annotations.Executor
import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.backend.frameworks.media.StartPlayRequest
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.backend.frameworks.media.audio.RadioPlayRequest
import com.tencent.blackkey.backend.playback.AudioPlayerHostMainProcess
import com.tencent.blackkey.backend.playback.RadioPreloadSyncer
import com.tencent.blackkey.backend.startup.step.PrivacyManager
import com.tencent.blackkey.backend.tracker.ext.ExtArgsStack
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.frontend.widget.Toaster
import com.tencent.blackkey.utils.JsonUtils
import com.tencent.blackkey.utils.SongIdConverter
import com.tencent.blackkey.common.utils.ThrowableUtils
import com.tencent.component.song.SongId
import io.reactivex.Single
import io.reactivex.functions.Function
import kotlinx.android.parcel.Parcelize

@Executor(namespace = "media", method = "playRadio")
class PlayRadioExecutor(context: String, commandUrl: String, paramsString: String) : BaseExecutor(context, commandUrl, paramsString) {

    /**
     * songIds and exts are parallel lists; doExecute only appends to them in pairs, so index i of
     * one matches index i of the other.
     */
    @Parcelize
    class PreloadRadioSongBean(
            val radioId: Long,
            val songIds: ArrayList<SongId> = arrayListOf(),
            val exts: ArrayList<ExtArgsStack> = arrayListOf()
    ) : Parcelable

    override fun doExecute() {
        val radioId = JsonUtils.optLong(getParams(), "id")
        // Only a value of exactly 1 opens the player; a missing or other value leaves it closed.
        val showPlayer = JsonUtils.optInt(getParams(), "showPlayer") == 1
        val fromPath = JsonUtils.optString(getParams(), "fromPath")

        val preloadBean = PreloadRadioSongBean(radioId)
        val preloadSongs = JsonUtils.optJsonArray(getParams(), "preloadSongs")
        val preloadExts = JsonUtils.optJsonArray(getParams(), "preloadExts")

        // Rejects only when both arrays are present and non-empty and their sizes differ, for
        // example 3 songs against 2 exts. If one array is absent or empty, the loop still runs
        // over the songs, and a failing ext lookup is caught below.
        if (preloadSongs != null && preloadExts != null && preloadSongs.size() > 0 && preloadExts.size() > 0 && preloadSongs.size() != preloadExts.size()) {
            reply(-1)
            return
        }

        // A pair is kept only when both its song and its ext parse; any exception, including an
        // out-of-range get on a shorter ext array, drops that index from both lists.
        for (ix in 0 until (preloadSongs?.size() ?: 0)) {
            val songId = try {
                preloadSongs?.get(ix)?.asJsonObject?.let { SongIdConverter.fromJson(it) }
            } catch (ignored: Throwable) {
                null
            }

            val extArgs = try {
                ExtArgsStack.parse(preloadExts?.get(ix))
            } catch (ignored: Throwable) {
                null
            }

            if (songId != null && extArgs != null) {
                preloadBean.songIds += songId
                preloadBean.exts += extArgs
            }
        }

        L.info(MAIN_TAG, "[execute] preloadSongs: ${preloadBean.songIds.size}")

        // getRemoteManager yields a Single, so everything below runs only after the manager is
        // available.
        val mediaManager = FrameworkRuntime.of(BaseContext.get()).getRemoteManager(IAudioMediaPlayManager::class.java)
        val disposable = mediaManager
                .flatMap(PreloadThenPlay(preloadBean))
                .doOnSuccess {

                    val frontConfig = DoubanFMContext.get().getConfig(MediaConfig::class.java)

                    val playExtraInfo = frontConfig.buildPlayExtraInfo(fromPath, radioId).apply {
                        ext = buildTraceJsonArrayString(getParams())
                        trace = findExtValue(getParams(), "trace")
                        tjReport = findExtValue(getParams(), "tj_report")
                    }

                    // The request carries an empty song list and is wrapped as a StartNew radio
                    // request.
                    val startRequest = StartPlayRequest(radioId, emptyList(), 3, 2, 3, true, -1, playExtraInfo, null)
                    val playRequest = RadioPlayRequest(RadioPlayRequest.Mode.StartNew, false, startRequest)
                    val radioMediaManager = it
                    val lastSessionId = radioMediaManager.lastSessionId
                    val playListSize = radioMediaManager.playListSize

                    // If the same radio is already loaded with a non-empty playlist, it is
                    // requested at once, with no queueing and no session reset; any other case
                    // goes through the loading queue.
                    if (radioId == lastSessionId && playListSize > 0) {
                        radioMediaManager.mediaRequest(playRequest)
                    } else {
                        BaseContext.get().getManager(AudioPlayerHostMainProcess::class.java)
                                .radioLoadingQueue
                                .postPlayRadioTask(
                                        radioId,
                                        {
                                            // lastSessionId and playListSize were read before
                                            // queueing, so the reset decision uses values that may
                                            // be older than the state at the moment the task runs.
                                            if (lastSessionId != radioId || playListSize == 0) {
                                                val config = DoubanFMContext.get().getConfig(MediaConfig::class.java)
                                                if (config.shouldResetSession(lastSessionId)) {
                                                    L.e(MAIN_TAG, "[execute] RESET last radio session $lastSessionId! ")
                                                    AudioPlayerHostMainProcess.resetPlaySession(radioMediaManager)
                                                }
                                            }
                                            L.e(MAIN_TAG, "[execute] Request current radio $radioId! ")
                                            radioMediaManager.mediaRequest(playRequest)
                                            // Only for radio id 199 does a request also switch the
                                            // personal recommendation setting on when it is off.
                                            // The toaster is reset first so the notice is shown.
                                            if (radioId == 199L) {
                                                val personalSwitch = BaseContext.get().getManager(PrivacyManager::class.java).getPersonalSwitch()
                                                L.info(MAIN_TAG, "personalSwitch: $personalSwitch")
                                                if (!personalSwitch) {
                                                    BaseContext.get().getManager(PrivacyManager::class.java).enablePersonalSwitch()
                                                    Toaster.ToastHelper.reset()
                                                    Toaster.show("你已打开个性化推荐，我们会努力推荐你喜欢的歌曲")
                                                }
                                            }
                                        }
                                )
                    }

                    // Opens the player in both branches, right after the direct request or the
                    // queueing, without waiting for the queued task to run.
                    if (showPlayer) {
                        openPlayer()
                    }
                }

                .subscribe(
                        {
                            // Errors from the manager lookup, the preload push or the success
                            // block all reach the error branch as code 1.
                            reply()
                        },
                        {
                            reply(1, ThrowableUtils.toErrorMessage(it))
                        }
                )

        // Ties the subscription's lifetime to the executor.
        addDisposable(disposable)
    }

    // Pushes the preload songs first (if any), then passes the manager on
    private class PreloadThenPlay(val bean: PreloadRadioSongBean) : Function<IAudioMediaPlayManager, Single<IAudioMediaPlayManager>> {

        /**
         * Ignores the boolean returned by the push, even false, and emits the same manager so the
         * chain continues.
         */
        private class ManagerPassthrough(private val manager: IAudioMediaPlayManager) : Function<Boolean, IAudioMediaPlayManager> {
            override fun apply(t: Boolean): IAudioMediaPlayManager {
                return manager
            }
        }

        override fun apply(manager: IAudioMediaPlayManager): Single<IAudioMediaPlayManager> {

            // With no valid preload pairs, the manager passes through without calling
            // RadioPreloadSyncer.
            return if (bean.songIds.isNotEmpty()) {

                BaseContext.get().getManager(RadioPreloadSyncer::class.java)
                        .pushPreloadSongs(bean)
                        .map(ManagerPassthrough(manager))

            } else {
                Single.just(manager)
            }
        }

    }

    /**
     * Merges every object in extLists into one ExtArgsStack. If the array is missing, return@also
     * leaves the stack empty, and an empty stack turns into "" rather than an empty array string.
     */
    private fun buildTraceJsonArrayString(json: JsonObject) = ExtArgsStack().also {

        for (reportJson in JsonUtils.optJsonArray(json, "extLists") ?: return@also) {
            reportJson?.asJsonObject?.let { reportJson ->
                it.merge(reportJson)
            }
        }

    }.takeIf { it.isNotEmpty() }?.toArrayString().orEmpty().also {
        L.info(MAIN_TAG, "buildTraceJsonArrayString trace = $it")
    }

    /**
     * Returns the value of the first object in exts that has the key, or "" if there is none. For
     * example, with exts [{"a":1},{"trace":"x"}] and key trace, the result is x.
     */
    private fun findExtValue(json: JsonObject, key: String): String {

        return JsonUtils.optJsonArray(json, "exts")?.let { exts ->

            for (ext in exts) {
                val extJson = ext?.asJsonObject
                if (extJson != null && extJson.has(key)) {
                    return@let extJson.get(key).asString
                }
            }

            null
        } ?: ""
    }

    /**
     * Playback needs user confirmation; the warning text asks whether to allow mobile data outside
     * Wi-Fi.
     */
    override fun isConfirmRequired() = true

    override fun getDataWarning(): String {
        return "当前非 Wi-Fi 环境，继续播放可能产生流量费用。是否允许使用流量？"
    }

    override fun isMediaCommand() = true

    companion object {
        /**
         * Shared log tag for every log line in this executor, including those inside the queued
         * task.
         */
        const val MAIN_TAG = "APIHub#Radio#PlayRadioExecutor"
    }
}
