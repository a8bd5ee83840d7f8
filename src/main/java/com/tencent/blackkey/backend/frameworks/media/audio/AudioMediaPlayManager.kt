/*
 * Plays the current session's play list one media at a time, creating a fresh Android MediaPlayer
 * for each media in playAt and checking in every callback that it comes from the current player,
 * so callbacks of a released player are dropped. List, index and player state are read and changed
 * under lock, since requests, MediaPlayer callbacks and io-thread results all reach it. The
 * request handlers adjust playList and index, then call playAt or releasePlayer, and setState
 * turns each media state change into state, playing and session events. A radio session keeps
 * radioEnabled set and calls requestMoreRadio near the end of the list, appending what the radio
 * returns. onCreate must run first, since the context it stores is used for config, radios,
 * effects and song sources.
 */
package com.tencent.blackkey.backend.frameworks.media.audio

import android.content.ContentResolver
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import com.tencent.blackkey.backend.adapters.ipc.EventDispatcherProxy
import com.tencent.blackkey.backend.frameworks.media.AudioEffectRequest
import com.tencent.blackkey.backend.frameworks.media.AudioEffectType
import com.tencent.blackkey.backend.frameworks.media.ChangeIndexRequest
import com.tencent.blackkey.backend.frameworks.media.DeletePlayMediaRequest
import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.backend.frameworks.media.MediaPlayResponse
import com.tencent.blackkey.backend.frameworks.media.MediaRequest
import com.tencent.blackkey.backend.frameworks.media.PlayProgressControlRequest
import com.tencent.blackkey.backend.frameworks.media.PlaybackControlOperations
import com.tencent.blackkey.backend.frameworks.media.PlaybackControlRequest
import com.tencent.blackkey.backend.frameworks.media.StartPlayRequest
import com.tencent.blackkey.backend.frameworks.media.UpdateLocalInfoRequest
import com.tencent.blackkey.backend.frameworks.media.UpdateMediaAttributeRequest
import com.tencent.blackkey.backend.frameworks.media.audio.radio.IRadioEventDispatcher
import com.tencent.blackkey.backend.frameworks.media.event.EventDispatcher
import com.tencent.blackkey.backend.frameworks.media.event.MediaPlayState
import com.tencent.blackkey.backend.frameworks.media.event.MediaPlayStateEvent
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.media.player.error.MediaNetworkException
import com.tencent.blackkey.media.player.error.PlayerException
import com.tencent.blackkey.media.player.error.UriPlayException
import com.tencent.blackkey.utils.SongIdConverter
import com.tencent.component.song.definition.SongType
import com.tencent.qqmusic.mediaplayer.audiofx.AudioEffect
import dordara.paradox.data.entity.PlayMediaInfo
import dordara.paradox.modules.media.event.PlayErrorEvent
import dordara.paradox.modules.media.event.PlayListContentChangedEvent
import dordara.paradox.modules.media.event.PlayListIndexChangedEvent
import dordara.paradox.modules.media.event.PlayListRepeatModeChangedEvent
import dordara.paradox.modules.media.event.PlayListShiftModeChangedEvent
import dordara.paradox.modules.media.event.PlaySessionStateEvent
import dordara.paradox.modules.media.event.PlayingStateEvent
import dordara.paradox.modules.media.list.AppendMode
import dordara.paradox.modules.media.list.PlayerState
import dordara.paradox.modules.media.list.RepeatMode
import dordara.paradox.modules.media.list.ShiftMode
import dordara.wave.PlaybackException
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Random

/**
 * The player of the play process: the play list of the current play session, played in turn over
 * Android's MediaPlayer. Every change goes out on eventDispatcher; a radio session asks its Radio
 * for more songs when it nears the end of its play list.
 */
class AudioMediaPlayManager : IAudioMediaPlayManager {
    /**
     * Set only by onCreate; a request that reads the config, a radio or a song source before then
     * throws, as the lateinit is still uninitialized.
     */
    private lateinit var context: RuntimeContext

    private val events = EventDispatcherProxy()
    /**
     * Guards playList, index, player and the state fields; MediaPlayer callbacks and io-thread
     * subscribers take it too.
     */
    private val lock = Any()
    /**
     * Holds radio fetches, song-source lookups, preloads and played reports; clearing it on
     * destroy disposes them so their results no longer arrive.
     */
    private val disposables = CompositeDisposable()
    private val random = Random()

    private val playList = mutableListOf<PlayMediaInfo>()
    /**
     * Position of the current media in playList; -1 when none is selected, as after a session
     * switch, clearAll or a replaced list.
     */
    private var index = -1
    private var player: MediaPlayer? = null
    /**
     * True only once the current player has called back onPrepared; duration, position, seek and
     * resume use the player only then.
     */
    private var prepared = false
    /** what the current song plays from (SongSource) **/
    private var playing: SongSource.Found? = null
    /** play errors since a media last played, and the play list's length at the first of them: the player goes on
     * past no more than its list held then (a radio's list grows while it goes on) **/
    private var errorsInRow = 0
    private var listSizeAtFirstError = 0
    private var playState = MediaPlayState.idle
    private var sessionState = PlayerState.IDLE
    /**
     * Fraction 0..1 of the media loaded: 1 for a local file or a resolved song source, otherwise
     * MediaPlayer's buffering percent divided by 100.
     */
    private var bufferedPercent = 0f
    /**
     * Ids handed to incoming media whose id is 0, so 0 stays the mark of an unassigned id; the
     * counter is never reset, even across sessions.
     */
    private var nextMediaId = 1L
    /**
     * Whether the session plays on from its Radio; switchSession clears it and a RadioPlayRequest
     * sets it.
     */
    private var radioEnabled = false
    /**
     * True while a fetchMore is in flight, so requestMoreRadio starts only one at a time.
     */
    private var radioFetching = false
    private var effect: AudioEffect? = null
    private var playListName = ""

    override val eventDispatcher: EventDispatcher
        get() = events

    override val radioEventDispatcher: IRadioEventDispatcher
        get() = events

    override var lastSessionId = 0L
        private set

    override var defaultQuality = 0

    /**
     * Both setters send a change event only when the value really changes; the shift event carries
     * a copy of the play list.
     */
    override var shiftMode: Int = ShiftMode.ordered
        set(value) {
            val old = field
            field = value
            if (old != value) {
                events.playListShiftModeChanged().onNext(PlayListShiftModeChangedEvent(lastSessionId, old, value, playList.toList()))
            }
        }

    override var repeatMode: Int = RepeatMode.list
        set(value) {
            val old = field
            field = value
            if (old != value) {
                events.playListRepeatModeChanged().onNext(PlayListRepeatModeChangedEvent(lastSessionId, old, value))
            }
        }

    override fun onCreate(context: RuntimeContext) {
        this.context = context
    }

    /**
     * Pending subscriptions are disposed before the player is released, so their results arrive no
     * more.
     */
    override fun onDestroy(context: RuntimeContext) {
        disposables.clear()
        synchronized(lock) { releasePlayer(MediaPlayState.idle) }
    }

    /**
     * Switching to another session empties the list first, so resume only starts something when
     * the same session is kept and already has media.
     */
    override fun init(sessionId: Long, resume: Boolean) {
        synchronized(lock) {
            switchSession(sessionId)
            if (resume && playList.isNotEmpty()) {
                startOrResume()
            }
        }
    }

    override fun findPlayIdBySongId(sessionId: Long, songId: Long, songType: SongType, extra: String): Long {
        synchronized(lock) {
            // -1 matches whatever session is current; any other id must be the current one, or -1
            // is returned as not found.
            if (sessionId != -1L && sessionId != lastSessionId) return -1
            val songIdUri = context.getConfig(MediaConfig::class.java).songIdUri()
            // A media matches when its uri parses to the same id and type and, if extra is not
            // empty, its full uri text contains extra; the first match's play id is returned.
            return playList.firstOrNull { media ->
                songIdUri.parseSongId(media.uri)?.let { it.id == songId && it.type == songType } == true
                        && (extra.isEmpty() || media.uri.toString().contains(extra))
            }?.id ?: -1
        }
    }

    override fun findByPlayMediaId(mediaId: Long): PlayMediaInfo? = synchronized(lock) {
        playList.firstOrNull { it.id == mediaId }
    }

    override fun clearAll() {
        synchronized(lock) {
            releasePlayer(MediaPlayState.idle)
            playList.clear()
            index = -1
            // Listeners get a REPLACE event with position -1 and empty lists.
            events.playListContentChanged().onNext(
                PlayListContentChangedEvent(lastSessionId, PlayListContentChangedEvent.EventType.REPLACE, -1, emptyList(), emptyList()))
        }
    }

    /**
     * direction < 0 gives up to max media before the current one, nearest first; > 0 up to max
     * after it; 0 only the current one. With 7 media, index 5 and max 2: backward gives [4, 3],
     * forward gives [6]. toList copies, as subList is a view of playList.
     */
    override fun getSiblingMedia(direction: Int, max: Int): List<PlayMediaInfo> = synchronized(lock) {
        if (index < 0) return emptyList()
        when {
            direction < 0 -> playList.subList(maxOf(0, index - max), index).reversed()
            direction > 0 -> playList.subList(index + 1, minOf(playList.size, index + 1 + max))
            else -> listOf(playList[index])
        }.toList()
    }

    override val currentPlayPosition: Int
        get() = index

    override val playListSize: Int
        get() = synchronized(lock) { playList.size }

    override val mediaDuration: Long
        get() = synchronized(lock) { player?.takeIf { prepared }?.duration?.toLong() ?: 0L }

    /**
     * Size of the current media's local file; 0 when it has none or the file is missing.
     */
    override val sourceLength: Long
        get() = synchronized(lock) { currentMedia()?.let { localFile(it) }?.length() ?: 0L }

    override val currentProgress: Long
        get() = synchronized(lock) { player?.takeIf { prepared }?.currentPosition?.toLong() ?: 0L }

    override val sourceLastLoadedPercent: Float
        get() = bufferedPercent

    override fun isPlayingState(): Boolean = playState == MediaPlayState.playing

    /**
     * Compares the full uri, query included, and only counts media whose local file exists.
     */
    override fun isCached(uri: Uri): Boolean = synchronized(lock) {
        playList.any { it.uri == uri && localFile(it) != null }
    }

    override fun getPlayList(): List<PlayMediaInfo> = synchronized(lock) { playList.toList() }

    override fun getAudioSessionId(): Int = synchronized(lock) { player?.audioSessionId ?: 0 }

    override fun getPlayListName(): String = playListName

    override fun mediaRequest(request: PlaybackControlRequest): MediaPlayResponse {
        synchronized(lock) {
            when (request.control) {
                PlaybackControlOperations.resume -> resume()
                PlaybackControlOperations.pause -> pause()
                PlaybackControlOperations.togglePlayPause -> if (isPlayingState()) pause() else startOrResume()
                PlaybackControlOperations.stop -> releasePlayer(MediaPlayState.idle)
                PlaybackControlOperations.startOrResume -> startOrResume()
                // Forward passes byUser true, so it ignores track repeat and wraps to the first
                // media at the end unless a radio is on; backward wraps from the first media to
                // the last.
                PlaybackControlOperations.forward -> nextIndex(true)?.let { playAt(it, true) }
                PlaybackControlOperations.backward -> previousIndex()?.let { playAt(it, true) }
                PlaybackControlOperations.release -> releasePlayer(MediaPlayState.idle)
                else -> throw IllegalArgumentException("unknown playback control: ${request.control}")
            }
            // Each handler answers with the current media, all play ids and whether it is playing,
            // read after the change.
            return response()
        }
    }

    override fun mediaRequest(request: PlayProgressControlRequest): MediaPlayResponse {
        synchronized(lock) {
            val p = player
            if (p != null && prepared) {
                // Nothing happens before the player is prepared; listeners are told of the jump so
                // they can move their shown position.
                p.seekTo(request.seekPosition)
                events.playPositionDiscontinuity().onNext(request.seekPosition.toLong())
                if (request.resumeAfterSeek && playState != MediaPlayState.playing) {
                    resume()
                }
            }
            return response()
        }
    }

    override fun mediaRequest(request: DeletePlayMediaRequest): MediaPlayResponse {
        synchronized(lock) {
            val current = currentMedia()
            val removed = playList.filter { it.id in request.id }
            if (removed.isNotEmpty()) {
                // Counts removed media before the current index, to shift the index down by that
                // many.
                val removedBefore = playList.subList(0, maxOf(index, 0)).count { it in removed }
                playList.removeAll(removed)
                events.playListContentChanged().onNext(
                    PlayListContentChangedEvent(lastSessionId, PlayListContentChangedEvent.EventType.REMOVE, 0, playList.toList(), removed))
                if (current != null && current in removed) {
                    // the playing media went away: the one that took its place plays on
                    if (playList.isEmpty()) {
                        releasePlayer(MediaPlayState.idle)
                        index = -1
                    } else {
                        val wasPlaying = isPlayingState()
                        // Example: [a, b, c, d, e] at index 3 (d), removing b and d: one removed
                        // before it, so index becomes min(3 - 1, 2) = 2, which is e, the media
                        // that followed d.
                        index = minOf(index - removedBefore, playList.size - 1)
                        // The new media starts only if the removed one was playing; a paused or
                        // idle session stays stopped at the new index.
                        if (wasPlaying) playAt(index, false) else releasePlayer(MediaPlayState.idle)
                    }
                } else if (current != null) {
                    // The current media survived but may have moved, so its index is looked up
                    // again.
                    index = playList.indexOf(current)
                }
            }
            return response()
        }
    }

    override fun mediaRequest(request: StartPlayRequest): MediaPlayResponse {
        synchronized(lock) {
            // A request for another session empties the list first, so afterCurrentMedia and
            // atTheEnd then add to an empty list.
            switchSession(request.sessionId)
            // Media with id 0 get the next counter id; apply changes the request's own objects,
            // not copies.
            val media = request.mediaList.map { if (it.id == 0L) it.apply { id = nextMediaId++ } else it }
            val start: Int
            val type: Int
            when (request.appendMode) {
                AppendMode.afterCurrentMedia -> {
                    // With no current media index is -1, so the media go to the front.
                    start = index + 1
                    media.forEach { it.isNextPlay = true }
                    playList.addAll(start, media)
                    type = PlayListContentChangedEvent.EventType.ADD
                }
                AppendMode.atTheEnd -> {
                    start = playList.size
                    playList.addAll(media)
                    type = PlayListContentChangedEvent.EventType.ADD
                }
                else -> {
                    releasePlayer(MediaPlayState.idle)
                    playList.clear()
                    playList.addAll(media)
                    index = -1
                    // Clamped into the new list: startPosition 7 with 3 media starts at 2; an
                    // empty list gives 0, which the size check below keeps from playing.
                    start = request.startPosition.coerceIn(0, maxOf(0, media.size - 1))
                    type = PlayListContentChangedEvent.EventType.REPLACE
                }
            }
            // Unspecified modes keep the current ones.
            if (request.repeatMode != RepeatMode.unspecified) repeatMode = request.repeatMode
            if (request.shiftMode != ShiftMode.unspecified) shiftMode = request.shiftMode
            playListName = request.playListName ?: ""
            events.playListContentChanged().onNext(
                PlayListContentChangedEvent(lastSessionId, type, start, playList.toList(), media))
            // Play starts at the first added or chosen media; with startPlay an append moves
            // playback off the current media to the added ones.
            if (request.startPlay && start < playList.size) {
                playAt(start, true)
            }
            return response()
        }
    }

    override fun mediaRequest(request: ChangeIndexRequest): MediaPlayResponse {
        synchronized(lock) {
            // Found by equality; a media not in the list leaves playback as it is.
            val target = playList.indexOf(request.playMediaInfo)
            if (target >= 0) {
                playAt(target, true)
            }
            return response()
        }
    }

    override fun mediaRequest(request: AudioEffectRequest) {
        synchronized(lock) {
            // The old effect is always released; a disabled request leaves none.
            effect?.release()
            effect = null
            if (request.enabled) {
                effect = when (val type = request.type) {
                    is AudioEffectType.LoudnessInsure -> type.createEffect(context.rootContext)
                }
                // Attached to the current player's audio session; a player created later gets it
                // in onPrepared.
                player?.let { effect?.attach(it.audioSessionId) }
            }
        }
    }

    override fun mediaRequest(request: UpdateMediaAttributeRequest) {
        synchronized(lock) {
            // Keys and list uris are compared without their query, so a uri with another key
            // parameter still matches; matching entries are replaced by new objects from
            // withParams.
            val byUri = request.data.mapKeys { noQuery(it.key) }
            playList.forEachIndexed { i, media ->
                byUri[noQuery(media.uri)]?.let { playList[i] = PlayMediaInfo.withParams(media, it) }
            }
        }
    }

    override fun mediaRequest(request: UpdateLocalInfoRequest) {
        synchronized(lock) {
            val byUri = request.data.mapKeys { noQuery(it.key) }
            // Unlike attribute updates, this sets the local file info on the listed objects in
            // place.
            playList.forEach { media ->
                byUri[noQuery(media.uri)]?.let { media.localFileInfo = it }
            }
        }
    }

    override fun mediaRequest(request: MediaRequest): MediaPlayResponse {
        // Request types with no overload of their own reach this one and are refused.
        throw UnsupportedOperationException("no handler for ${request.javaClass.name}")
    }

    override fun mediaRequest(request: RadioPlayRequest): MediaPlayResponse {
        synchronized(lock) {
            // A toggle for the running session with media only changes radioEnabled and flips play
            // and pause; anything else starts the session through its StartPlayRequest.
            if (request.mode == RadioPlayRequest.Mode.Toggle && request.request.sessionId == lastSessionId && playList.isNotEmpty()) {
                radioEnabled = request.enabled
                if (isPlayingState()) pause() else startOrResume()
                return response()
            }
            // a new radio session goes on from its radio when it nears its end
            val response = mediaRequest(request.request)
            // Set after mediaRequest, since switching to a new session clears radioEnabled.
            radioEnabled = true
            if (playList.isEmpty()) {
                // An empty list never reaches playAt's near-end check, so the first batch is asked
                // for here.
                requestMoreRadio()
            }
            return response
        }
    }

    override fun mediaRequest(request: ChangeRadioActionRequest) {
        // Runs outside lock; it only passes the action to the session's radio.
        RadioGetter(context).invoke(request.radioId).onAction(request.action)
    }

    override fun requestMoreRadio() {
        // The session id serves as the radio id and is captured now, so results can be matched to
        // it when they arrive.
        val radioId = lastSessionId
        synchronized(lock) {
            // one fetch at a time: the songs of a fetch in flight count as coming
            if (!radioEnabled || radioFetching) return
            // Checked and set under one lock so two callers cannot both start a fetch; doFinally
            // clears it on success, error or disposal.
            radioFetching = true
        }
        events.radioStatus().onNext(IRadioEventDispatcher.RadioStatusEvent(radioId, IRadioEventDispatcher.RadioStatus.Searching))
        disposables.add(RadioGetter(context).invoke(radioId).fetchMore().doFinally {
            synchronized(lock) { radioFetching = false }
        }.subscribe({ more ->
            synchronized(lock) {
                // Results for a session that has since been replaced are dropped.
                if (radioId != lastSessionId) return@subscribe
                if (more.isEmpty()) {
                    events.radioStatus().onNext(IRadioEventDispatcher.RadioStatusEvent(radioId, IRadioEventDispatcher.RadioStatus.NoMedia))
                    return@subscribe
                }
                val media = more.map { if (it.id == 0L) it.apply { id = nextMediaId++ } else it }
                val start = playList.size
                playList.addAll(media)
                events.playListContentChanged().onNext(
                    PlayListContentChangedEvent(lastSessionId, PlayListContentChangedEvent.EventType.ADD, start, playList.toList(), media))
                events.radioStatus().onNext(IRadioEventDispatcher.RadioStatusEvent(radioId, IRadioEventDispatcher.RadioStatus.Buffered))
                // With nothing selected, or after the last media ended, the first new media starts
                // at once; otherwise it waits its turn.
                if (index < 0 || playState == MediaPlayState.ended) {
                    playAt(start, false)
                }
            }
        }, {
            L.error(TAG, "[requestMoreRadio] radio $radioId failed: $it")
            // the play-error dispatcher shows it, as it shows a media's failure
            events.playbackError().onNext(PlayErrorEvent(radioId, null, it as? PlaybackException ?: PlayerException(it.message, it), false))
            events.radioStatus().onNext(IRadioEventDispatcher.RadioStatusEvent(radioId, IRadioEventDispatcher.RadioStatus.Off))
        }))
    }

    private fun switchSession(sessionId: Long) {
        if (sessionId == lastSessionId) return
        // releasePlayer runs before lastSessionId changes, so its state events still carry the old
        // session id.
        releasePlayer(MediaPlayState.idle)
        playList.clear()
        index = -1
        radioEnabled = false
        lastSessionId = sessionId
        // Then the new session is announced as going to IDLE.
        events.playSessionState().onNext(PlaySessionStateEvent(sessionId, sessionState, PlayerState.IDLE))
        sessionState = PlayerState.IDLE
    }

    private fun currentMedia(): PlayMediaInfo? = playList.getOrNull(index)

    private fun response() = MediaPlayResponse(currentMedia(), playList.map { it.id }.toLongArray(), isPlayingState())

    /**
     * null when the media has no local path, the path is empty or the file does not exist.
     */
    private fun localFile(media: PlayMediaInfo): File? =
        media.localFileInfo?.localPath?.takeIf { it.isNotEmpty() }?.let { File(it) }?.takeIf { it.exists() }

    /**
     * Drops the query, such as the key parameter, so uris of the same media compare equal.
     */
    private fun noQuery(uri: Uri): Uri = uri.buildUpon().clearQuery().build()

    /** the next media after the current one, by shift and repeat mode; null at the end of the list **/
    private fun nextIndex(byUser: Boolean): Int? {
        if (playList.isEmpty()) return null
        // An automatic advance in track repeat replays the current media; a user's forward does
        // not.
        if (!byUser && repeatMode == RepeatMode.track && index >= 0) return index
        // Shuffle picks any index but the current one, so it never ends the list.
        if (shiftMode == ShiftMode.shuffle && playList.size > 1) {
            var next: Int
            do { next = random.nextInt(playList.size) } while (next == index)
            return next
        }
        val next = index + 1
        // Past the end, an automatic advance stops without repeat, a radio session stops so
        // requestMoreRadio can supply more, and otherwise it wraps to 0. With 3 media at index 2
        // in list repeat, next is 0.
        return when {
            next < playList.size -> next
            repeatMode == RepeatMode.none && !byUser -> null
            radioEnabled -> null
            else -> 0
        }
    }

    private fun previousIndex(): Int? {
        if (playList.isEmpty()) return null
        // Index 0, or -1 when nothing is selected, wraps to the last media.
        return if (index > 0) index - 1 else playList.size - 1
    }

    private fun resume() {
        val p = player
        if (p != null && prepared) {
            p.start()
            setState(MediaPlayState.playing)
        } else if (index >= 0) {
            playAt(index, true)
        }
    }

    private fun pause() {
        val p = player
        if (p != null && prepared && p.isPlaying) {
            p.pause()
        }
        // A preparing player is marked paused too, so onPrepared will not start it.
        if (playState == MediaPlayState.playing || playState == MediaPlayState.preparing) {
            setState(MediaPlayState.paused)
        }
    }

    private fun startOrResume() {
        // Order matters: a prepared paused player resumes; playing or preparing is left alone;
        // otherwise the current media, or else the first, starts over.
        when {
            playState == MediaPlayState.paused && player != null && prepared -> resume()
            playState == MediaPlayState.playing || playState == MediaPlayState.preparing -> Unit
            index >= 0 -> playAt(index, true)
            playList.isNotEmpty() -> playAt(0, true)
        }
    }

    private fun playAt(target: Int, byUser: Boolean) {
        val media = playList[target]
        val old = index
        // null keeps playState, so setState(preparing) below is a real change and sends its
        // events.
        releasePlayer(null)
        index = target
        events.playListPositionChanged().onNext(
            PlayListIndexChangedEvent(lastSessionId, old, target, playList.size, media, byUser, listOf(media), true))
        setState(MediaPlayState.preparing)
        bufferedPercent = if (localFile(media) != null) 1f else 0f
        // A fresh MediaPlayer per media; each listener checks its player is still the current one,
        // so late callbacks of a released player do nothing.
        val p = MediaPlayer()
        player = p
        try {
            p.setAudioAttributes(AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build())
            p.setOnPreparedListener { onPrepared(it) }
            p.setOnCompletionListener { onCompleted(it) }
            p.setOnBufferingUpdateListener { mp, percent -> if (mp === player) bufferedPercent = percent / 100f }
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            p.setOnErrorListener { mp, what, extra ->
                // a song's file that fails goes to the decode error manager; an I/O failure of a
                // media that is not on this device is a network failure
                synchronized(lock) { if (mp === player) playing?.decodeFailed(context); playing = null }
                // A network error only when MediaPlayer reports an I/O failure for a media with no
                // local file that is not a song; everything else becomes a PlayerException.
                onError(mp, if (extra == MediaPlayer.MEDIA_ERROR_IO && localFile(media) == null && songId(media) == null) {
                    MediaNetworkException(what, extra, 0)
                } else {
                    PlayerException("play failed: what=$what extra=$extra")
                })
                true
            }
            val songId = songId(media)
            // Media that are not songs play straight from their local file if it exists, else from
            // their uri through the root context.
            if (songId == null) {
                val file = localFile(media)
                if (file != null) p.setDataSource(file.path) else p.setDataSource(context.rootContext, media.uri)
                p.prepareAsync()
            } else {
                // a song is played from what SongSource finds for it, found off the main thread
                disposables.add(Single.fromCallable { SongSource(context, media, songId, defaultQuality).resolve() }
                        .subscribeOn(Schedulers.io())
                        .subscribe({ source ->
                            synchronized(lock) {
                                // The user may have moved on while the source was resolved; then
                                // this player was released and the result is dropped.
                                if (p !== player) return@subscribe
                                playing = source
                                bufferedPercent = 1f
                                // Once this source is known, the media expected next begins
                                // loading.
                                preloadNext()
                                try {
                                    p.setDataSource(source.path)
                                    p.prepareAsync()
                                } catch (e: Exception) {
                                    onError(p, UriPlayException(media.uri.toString(), e))
                                }
                            }
                        }, { e -> onError(p, e as? PlaybackException ?: PlayerException(e.message, e)) }))
            }
        } catch (e: Exception) {
            // A failure while setting up the player goes through onError like any playback error.
            onError(p, UriPlayException(media.uri.toString(), e))
        }
        // Radio sessions fetch more when the target is one of the last two: with 10 media, target
        // 8 or 9 starts a fetch.
        if (radioEnabled && target >= playList.size - 2) {
            requestMoreRadio()
        }
    }

    /**
     * Media with a file uri are never songs; others are songs when SongIdConverter finds an id.
     */
    private fun songId(media: PlayMediaInfo) =
            if (media.uri.scheme != ContentResolver.SCHEME_FILE) SongIdConverter.fromPlayMediaInfo(media) else null

    /** the first piece of the song after this one is fetched ahead **/
    private fun preloadNext() {
        // Nothing is preloaded at the end of the list, when the next media is the current one
        // again, or when it is not a song.
        val next = nextIndex(false)?.takeIf { it != index }?.let { playList[it] } ?: return
        val id = songId(next) ?: return
        disposables.add(Completable.fromAction { SongSource(context, next, id, defaultQuality).preload() }
                .subscribeOn(Schedulers.io())
                .subscribe({}, { L.error(TAG, "[preloadNext] ${it.message}") }))
    }

    private fun onPrepared(mp: MediaPlayer) = synchronized(lock) {
        if (mp !== player) return
        // A successful prepare ends any run of errors.
        prepared = true
        errorsInRow = 0
        events.playPositionDiscontinuity().onNext(0L)
        effect?.attach(mp.audioSessionId)
        // A pause during preparing is kept: the media is ready but does not start.
        if (playState == MediaPlayState.paused) return
        mp.start()
        setState(MediaPlayState.playing)
    }

    private fun onCompleted(mp: MediaPlayer) = synchronized(lock) {
        if (mp !== player) return
        // Set to ended first: if the list is done and the radio fetches more, requestMoreRadio
        // sees ended and starts the new media.
        setState(MediaPlayState.ended)
        val next = nextIndex(false)
        if (next != null) {
            playAt(next, false)
        } else if (radioEnabled) {
            requestMoreRadio()
        }
    }

    private fun onError(mp: MediaPlayer, error: PlaybackException) = synchronized(lock) {
        if (mp !== player) return
        L.error(TAG, "[onError] ${error.message}")
        val media = currentMedia()
        // The media is read before release; the player is dropped and the state goes idle before
        // the error is published.
        releasePlayer(MediaPlayState.idle)
        events.playbackError().onNext(PlayErrorEvent(lastSessionId, media, error, RetryableErrorFilter(error)))
        // a media that can be tried again is passed over: the next one plays, once round the list at most
        if (errorsInRow == 0) listSizeAtFirstError = playList.size
        if (RetryableErrorFilter(error) && ++errorsInRow < listSizeAtFirstError) {
            val next = nextIndex(false)
            // the radio's songs play on once fetched, as after a media that ended
            if (next != null) playAt(next, false) else if (radioEnabled) { setState(MediaPlayState.ended); requestMoreRadio() }
        }
    }

    /**
     * newState null leaves playState to the caller.
     */
    private fun releasePlayer(newState: Int?) {
        player?.let {
            player = null
            prepared = false
            it.release()
        }
        // The finished song source is reported as played on an io thread.
        playing?.let { source -> disposables.add(Completable.fromAction { source.played(context) }.subscribeOn(Schedulers.io()).subscribe()) }
        playing = null
        if (newState != null) setState(newState)
    }

    private fun setState(@MediaPlayState state: Int) {
        // Only real changes are published.
        if (state == playState) return
        val wasPlaying = playState == MediaPlayState.playing
        playState = state
        events.playMediaState().onNext(MediaPlayStateEvent(state, currentMedia() ?: MediaPlayStateEvent.emptyMediaInfo))
        // The playing event fires only when playback starts or stops, not between states such as
        // preparing and paused.
        if (wasPlaying != (state == MediaPlayState.playing)) {
            events.playingState().onNext(PlayingStateEvent(lastSessionId, !wasPlaying))
        }
        // Preparing and buffering map to PREPARING, ended to COMPLETED and any state not listed to
        // IDLE; the session event fires only when this mapped state changes.
        val newSessionState = when (state) {
            MediaPlayState.preparing, MediaPlayState.buffering -> PlayerState.PREPARING
            MediaPlayState.playing -> PlayerState.PLAYING
            MediaPlayState.paused -> PlayerState.PAUSED
            MediaPlayState.ended -> PlayerState.COMPLETED
            else -> PlayerState.IDLE
        }
        if (newSessionState != sessionState) {
            events.playSessionState().onNext(PlaySessionStateEvent(lastSessionId, sessionState, newSessionState))
            sessionState = newSessionState
        }
    }

    companion object {
        private const val TAG = "AudioMediaPlayManager"
    }
}
