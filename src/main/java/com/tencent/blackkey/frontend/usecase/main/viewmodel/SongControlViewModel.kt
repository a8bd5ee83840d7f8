/*
 * Feeds the mini bar from the player: initialize subscribes to the current media and, once the
 * remote play manager arrives, to its play-state, loading, list and session events, posting each
 * into LiveData. refresh derives the empty and list-hidden flags from the manager. Every
 * subscription, inner ones included, goes into one CompositeDisposable that onCleared clears, and
 * a second initialize call would add a second set of subscriptions.
 */
package com.tencent.blackkey.frontend.usecase.main.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.backend.frameworks.media.PlaybackControlOperations
import com.tencent.blackkey.backend.frameworks.media.PlaybackControlRequest
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.backend.frameworks.media.audio.SongPlayEventManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.usecase.UseCaseHandler
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.domain.media.playback.control.PlaybackControlUseCase
import com.tencent.component.song.SongInfo
import io.reactivex.disposables.CompositeDisposable

/**
 * The mini bar's view of the player: the current song, the play state (MediaPlayState codes),
 * whether a song is loading, whether the play list is empty, and whether the play-list button is
 * hidden (a radio session plays, whose list can't be opened).
 */
class SongControlViewModel : ViewModel() {
    companion object {
        private const val TAG = "SongControlViewModel"
    }

    private val song = MutableLiveData<SongInfo?>()
    private val playState = MutableLiveData<Int>()
    private val loading = MutableLiveData<Boolean>()
    private val empty = MutableLiveData<Boolean>()
    private val listHidden = MutableLiveData<Boolean>()
    /**
     * Holds the outer subscriptions and those added inside the manager callback, so one clear ends
     * them all.
     */
    private val disposables = CompositeDisposable()

    val currentSong: LiveData<SongInfo?>
        get() = song

    val playListHidden: LiveData<Boolean>
        get() = listHidden

    fun songLiveData(): MutableLiveData<SongInfo?> = song

    fun playStateLiveData(): LiveData<Int> = playState

    fun loadingLiveData(): LiveData<Boolean> = loading

    fun emptyLiveData(): LiveData<Boolean> = empty

    /**
     * Starts following the player; called once by the host activity.
     */
    fun initialize() {
        val context = BaseContext.get()
        // postValue lets each value be set from whatever thread the stream emits on.
        disposables.add(context.getManager(SongPlayEventManager::class.java).currentMedia
            .subscribe({ song.postValue(it.get()) }, { L.error(TAG, "[initialize] current song", it) }))
        disposables.add(context.getRemoteManager(IAudioMediaPlayManager::class.java)
            .subscribe({ manager ->
                val events = manager.eventDispatcher
                // Runs before the event subscriptions so the empty and hidden flags have values
                // before any list or session event arrives.
                refresh(manager)
                disposables.add(events.playMediaState().subscribe { playState.postValue(it.playState) })
                disposables.add(events.playLoadingState().subscribe { loading.postValue(it) })
                // List-content and session changes can both alter the size, session and position,
                // so both rerun refresh.
                disposables.add(events.playListContentChanged().subscribe { refresh(manager) })
                disposables.add(events.playSessionState().subscribe { refresh(manager) })
            }, { L.error(TAG, "[initialize] player", it) }))
    }

    private fun refresh(manager: IAudioMediaPlayManager) {
        // Only zero items counts as empty: size 0 gives true, size 1 gives false.
        empty.postValue(manager.playListSize == 0)
        val sessionValid = BaseContext.get().getConfig(MediaConfig::class.java).isSessionValid(manager.lastSessionId)
        // Hiding needs both checks: a valid session at position 3 hides the button, while the same
        // session at position -1, or an invalid session, shows it.
        listHidden.postValue(sessionValid && manager.currentPlayPosition >= 0)
    }

    /**
     * Plays or pauses the current song.
     */
    fun onPlayClick() {
        // Only errors are logged; keeping the subscription in disposables ends it in onCleared.
        disposables.add(BaseContext.get().getManager(UseCaseHandler::class.java)
            .execute(PlaybackControlUseCase(),
                PlaybackControlUseCase.Param(PlaybackControlRequest(PlaybackControlOperations.togglePlayPause)))
            .subscribe({}, { L.error(TAG, "[onPlayClick]", it) }))
    }

    /**
     * Shows the player's current song again.
     */
    fun resetSong() {
        // firstElement takes the current value once and completes, unlike the lasting subscription
        // in initialize.
        disposables.add(BaseContext.get().getManager(SongPlayEventManager::class.java).currentMedia
            .firstElement()
            .subscribe({ song.postValue(it.get()) }, { L.error(TAG, "[resetSong]", it) }))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
