/*
 * Backs the playback notification with LiveData for the current song, play state, progress,
 * playing flag and favorite flag, and turns notification button broadcasts into playback and
 * favorite commands. The init block subscribes to the current-media stream, to the remote audio
 * play manager's events once that manager arrives, and to favorite and user change streams,
 * passing each subscription to autoDispose. It also registers a broadcast receiver, which
 * onCleared unregisters. refreshFavorite looks up the favorite status and falls back to the song
 * in songState when no song is passed.
 */
package com.tencent.blackkey.backend.adapters.notification

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.adapters.playback.PlaySongInfoEventManager
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.frameworks.media.PlaybackControlRequest
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.backend.userdata.UserFavSongManager
import com.tencent.blackkey.backend.userdata.WriteFavRequest
import com.tencent.blackkey.domain.media.playback.control.PlaybackControlUseCase
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.usecase.UseCaseHandler
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.frontend.usecases.media.notification.AudioPlayNotification
import com.tencent.blackkey.frontend.usecases.media.notification.PlaySongState
import com.tencent.blackkey.frontend.usecases.media.notification.PlaybackState
import com.tencent.blackkey.frontend.usecases.media.notification.PlaySongInfo
import com.tencent.blackkey.frontend.usecases.media.notification.PlayerViewModel
import com.tencent.blackkey.presentation.base.viewmodel.BaseViewModel
import com.tencent.blackkey.utils.RxSubscribeHelper
import com.tencent.blackkey.utils.AsyncRunner
import com.tencent.blackkey.utils.SchedulerProvider
import io.reactivex.functions.Consumer

class AudioPlayNotificationViewModel(
    application: Application
) : BaseViewModel(application), PlayerViewModel {

    private val tag = "AudioPlayNotificationViewModel"

    override val songState: LiveData<PlaySongState?>
        get() = _songInfoLiveData
    override val playing: LiveData<Boolean>
        get() = _playingLiveData
    override val playerState: LiveData<PlaybackState>
        get() = _playStateLiveData
    override val progress: LiveData<Long?>
        get() = _progressLiveData
    override val favorite: LiveData<Boolean>
        get() = _favoriteLiveData
    /**
     * Reads progress straight from the manager, not from LiveData; any throwable, including a
     * failed manager lookup, gives 0.
     */
    val currentProgress: Long
        get() = try {
            context.getManager(IAudioMediaPlayManager::class.java).currentProgress
        } catch (ignored: Throwable) {
            0L
        }

    /**
     * Shared error handler for the command subscriptions; it only logs.
     */
    private val errorHandler: (Throwable) -> Unit = {
        L.errorFormat(tag, it, "mediaRequest failed!", it.localizedMessage)
    }
    private val _songInfoLiveData: MutableLiveData<PlaySongState?> = MutableLiveData()
    private val _playStateLiveData: MutableLiveData<PlaybackState> = MutableLiveData()
    private val _progressLiveData: MutableLiveData<Long?> = MutableLiveData()
    private val _playingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val _favoriteLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Wall-clock time of the last broadcast that was acted on, used for the 300 ms debounce in
     * onReceive.
     */
    private var lastHandledTime = 0L

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AudioPlayNotification.action) {
                val now = System.currentTimeMillis()

                // ignore actions arriving within 300 ms of the last handled one
                if (now - lastHandledTime < 300) {
                    return
                }

                // The time is read before handling and saved only after it, so a dropped action
                // does not move the window; for example, taps at 0, 200 and 350 ms run the first
                // and third.
                handleAction(intent)
                lastHandledTime = now
            }
        }

        private fun handleAction(intent: Intent) {
            // A missing extra defaults to -1 and, like any code outside 1 to 4, does nothing.
            when (intent.getIntExtra(AudioPlayNotification.actionKey, -1)) {
                1 -> togglePlayback()
                2 -> skipToNext()
                3 -> skipToPrevious()
                4 -> toggleFavorite()
            }
        }
    }

    override fun onCleared() {
        L.info(tag, "[onCleared] enter")
        super.onCleared()
        // Matches the registerReceiver call in init; both use the root context.
        DoubanFMContext.get().rootContext.unregisterReceiver(broadcastReceiver)
    }

    /**
     * Follows the same pattern as currentProgress: any throwable reads as not playing.
     */
    override val isPlaying: Boolean
        get() = try {
            context.getManager(IAudioMediaPlayManager::class.java).isPlayingState()
        } catch (ignored: Throwable) {
            false
        }

    init {
        autoDispose(
            BaseContext.get().getManager(PlaySongInfoEventManager::class.java)
                .currentMedia
                .subscribe(
                    { songInfo ->
                        val info = songInfo.get()
                        // When the song is cleared, favorite is also reset, so no stale flag stays
                        // shown.
                        if (info == null) {
                            _songInfoLiveData.postValue(null)
                            _favoriteLiveData.postValue(false)
                        } else {
                            _songInfoLiveData.postValue(
                                PlaySongState(
                                    info = info,
                                    bundle = Bundle()
                                )
                            )
                            // The song is passed in directly because postValue is asynchronous, so
                            // songState may not hold the new song yet; the lookup runs 600 ms
                            // later.
                            AsyncRunner.runDelayed({
                                refreshFavorite(info)
                            }, delay = 600)
                        }
                    },
                    {
                        // On a stream error, the song and favorite fall back to null and false.
                        _songInfoLiveData.postValue(null)
                        _favoriteLiveData.postValue(false)
                    }
                )
        )
        autoDispose(
            context
                .getRemoteManager(IAudioMediaPlayManager::class.java)
                .subscribe(
                    { ampm ->
                        L.info(tag, "[init] registering...")
                        // The event subscriptions are created only after the remote manager is
                        // delivered.
                        val eventDispatcher = ampm.eventDispatcher
                        // Progress events go through postIfSongLoaded and are dropped while
                        // songState has no value.
                        val subscriptions = listOf(
                            RxSubscribeHelper.subscribe(
                                eventDispatcher.playMediaState(),
                                {
                                    // Duration is read from the manager at each state event, not
                                    // taken from the event.
                                    _playStateLiveData.postValue(
                                        PlaybackState(it.playState, ampm.mediaDuration)
                                    )
                                }
                            ),
                            RxSubscribeHelper.subscribe(
                                eventDispatcher.playPositionDiscontinuity(),
                                { postIfSongLoaded(_progressLiveData, it) }
                            ),
                            RxSubscribeHelper.subscribe(
                                eventDispatcher.playingState(),
                                { _playingLiveData.postValue(it.playing) }
                            )
                        )
                        subscriptions.forEach { autoDispose(it) }
                    },
                    {
                        L.errorFormat(tag, it, "[init] failed to get ampm")
                    }
                )
        )
        // The filter holds only the notification action; onReceive still checks the action itself.
        DoubanFMContext.get()
            .rootContext
            .registerReceiver(broadcastReceiver, IntentFilter().apply { addAction(AudioPlayNotification.action) })
        // Any favorites update or user change re-checks the favorite for the song currently in
        // songState.
        autoDispose(
            BaseContext.get().getManager(UserFavSongManager::class.java)
                .updateEventReceiver
                .observeOn(SchedulerProvider.scheduler())
                .subscribe { refreshFavorite(null) }
        )
        autoDispose(
            BaseContext.get().getManager(UserManager::class.java)
                .source
                .observeOn(SchedulerProvider.scheduler())
                .subscribe { refreshFavorite(null) }
        )
    }

    /**
     * Sends control code 6 through the use case handler and ignores the result; errors go to
     * errorHandler.
     */
    fun skipToNext() {
        val result = BaseContext.get().getManager(UseCaseHandler::class.java)
            .execute(PlaybackControlUseCase(), PlaybackControlUseCase.Param(PlaybackControlRequest(control = 6)))
        autoDispose(result.subscribe(SkipNextResultIgnorer, Consumer { errorHandler(it) }))
    }

    /**
     * Same as skipToNext but with control code 7.
     */
    fun skipToPrevious() {
        val result = BaseContext.get().getManager(UseCaseHandler::class.java)
            .execute(PlaybackControlUseCase(), PlaybackControlUseCase.Param(PlaybackControlRequest(control = 7)))
        autoDispose(result.subscribe(SkipPreviousResultIgnorer, Consumer { errorHandler(it) }))
    }

    fun toggleFavorite() {
        // Without a current song id, the toggle does nothing.
        val songId = songState.value?.info?.songId ?: return
        // A null favorite value counts as not favorite, so the toggle adds the song.
        val operation = if (favorite.value == true) {
            UserFavSongManager.Operation.REMOVE
        } else {
            UserFavSongManager.Operation.ADD
        }
        // Favorite LiveData is not set here; it changes only when refreshFavorite runs.
        context.getManager(UserFavSongManager::class.java)
            .writeUserFavSong(
                WriteFavRequest(
                    favIds = listOf(songId),
                    operation = operation
                )
            )
            .subscribe({ }, { errorHandler(it) })
    }

    /**
     * Same as skipToNext but with control code 3.
     */
    fun togglePlayback() {
        val result = BaseContext.get().getManager(UseCaseHandler::class.java)
            .execute(PlaybackControlUseCase(), PlaybackControlUseCase.Param(PlaybackControlRequest(control = 3)))
        autoDispose(result.subscribe(TogglePlaybackResultIgnorer, Consumer { errorHandler(it) }))
    }

    /**
     * Casts the LiveData back to mutable, so callers must pass one of the private MutableLiveData
     * fields.
     */
    private fun <T> postIfSongLoaded(data: LiveData<T>, t: T) {
        if (songState.value == null) {
            return
        }
        @Suppress("UNCHECKED_CAST")
        (data as MutableLiveData<T>).postValue(t)
    }

    /**
     * Does the same cast as postIfSongLoaded but skips the song check.
     */
    private fun <T> LiveData<T>.postValue2(t: T) {
        @Suppress("UNCHECKED_CAST")
        (this as MutableLiveData<T>).postValue(t)
    }

    /**
     * A song passed in takes priority over songState; with neither, favorite is set to false and
     * no lookup runs.
     */
    @WorkerThread
    private fun refreshFavorite(songInfo: PlaySongInfo?) {
        val songId =
            songInfo?.songId ?: songState.value?.info?.songId
        if (songId != null) {
            autoDispose(
                context.getManager(UserFavSongManager::class.java)
                    .isUserFavSongBySongId(listOf(songId))
                    .observeOn(SchedulerProvider.scheduler())
                    .subscribe(
                        {
                            // Takes the second value of the first pair; an empty list or a null
                            // value reads as not favorite.
                            val isFav = it.getOrNull(0)?.second
                            L.info(tag, "[refreshFav] songInfo: ${songId}, isFav: $isFav")
                            _favoriteLiveData.postValue2(isFav ?: false) },
                        {
                            // A failed lookup shows the song as not favorite.
                            L.error(tag, "[refreshFav]", it)
                            _favoriteLiveData.postValue2(false)
                        }
                    )
            )
        } else {
            L.warn(tag, "[refreshFav] songInfo: null, isFav: false")
            _favoriteLiveData.postValue2(false)
        }
    }
}
