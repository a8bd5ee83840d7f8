/*
 * Supplies the player with songs for one station id. fetchMore first takes any song ids that
 * RadioPreloadSyncer holds for this id and turns them straight into play media. Otherwise it
 * requests the station's songs from the server module, converts them to SongInfo, saves them
 * through SongInfoRepository and maps the saved songs to play media. Both branches finish on the
 * io scheduler.
 */
package com.tencent.blackkey.backend.adapters.playback

import com.google.gson.annotations.SerializedName
import com.tencent.blackkey.backend.frameworks.media.SongIdUri
import com.tencent.blackkey.backend.frameworks.media.audio.action.RadioAction
import com.tencent.blackkey.backend.frameworks.network.ModuleRequester
import com.tencent.blackkey.backend.frameworks.network.NetErrorHook
import com.tencent.blackkey.backend.frameworks.songinfo.SongInfoRepository
import com.tencent.blackkey.backend.frameworks.media.uri.MediaUriKey
import com.tencent.blackkey.backend.playback.RadioPreloadSyncer
import com.tencent.blackkey.backend.playback.trial.SongTrialManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.utils.SongIdConverter
import com.tencent.component.song.SongId
import com.tencent.component.song.SongInfo
import com.tencent.component.song.remote.gson.SongEntity
import com.tencent.qqmusiccommon.cgi.request.JsonRequest
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import dordara.paradox.data.entity.PlayMediaInfo
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * A radio station of the server: each fetch asks the radio module for the station's next songs,
 * stores their info and hands them on as play uris; the songs preloaded for it by its play command
 * come first.
 */
class MOORadio(
        override val id: Long,
        private val context: RuntimeContext,
        private val songIdUri: SongIdUri
) : com.tencent.blackkey.media.player.radio.Radio {

    /**
     * consumePreloadSongs runs when fetchMore is called, not on subscription, and a non-null
     * result means the network chain is never built. The Elvis binds looser than the call chain,
     * so everything from requestSongs() on, including the last subscribeOn, is the fallback; the
     * preload branch has its own subscribeOn.
     */
    override fun fetchMore(): Single<List<PlayMediaInfo>> = context.getManager(RadioPreloadSyncer::class.java).consumePreloadSongs(id)
            ?.let { bean -> Single.fromCallable { bean.songIds.map { playMedia(it) } }.subscribeOn(Schedulers.io()) } ?: requestSongs()
            .map { entities -> entities.map { SongIdConverter.toSongInfo(it) } }
            .flatMap { songs -> context.getManager(SongInfoRepository::class.java).save(songs, false) }
            .map { songs -> songs.map { playMedia(SongId(it)) } }
            .subscribeOn(Schedulers.io())

    /** a song's play uri; a trial song's (SongTrialManager's, by SongIdConverter.isMooOst) says so, so that it plays on its quota only **/
    private fun playMedia(id: SongId): PlayMediaInfo {
        val uri = songIdUri.toUri(id)
        return PlayMediaInfo.fromUri(if (SongIdConverter.isMooOst(SongInfo(id.id, id.type))) uri.buildUpon()
                .appendQueryParameter(MediaUriKey.hostSongInfoExtra.name, SongTrialManager.URI_HOST_SONG_INFO_EXTRA_MOO_TRIAL).build() else uri, null)
    }

    override fun onAction(action: RadioAction) {
        // Actions are only logged; they leave this station's songs unchanged.
        L.w(TAG, "[onAction] radio $id takes no action: $action")
    }

    /**
     * Sends the station id as radioId. A missing songs array becomes an empty list, so fetchMore
     * then yields no songs rather than an error. Request failures are passed to NetErrorHook and
     * still reach the subscriber.
     */
    private fun requestSongs(): Single<List<SongEntity>> = ModuleRequester.request(
            MusicRequestFactory.create(MODULE, METHOD, JsonRequest().addLong("radioId", id)).buildRequest(),
            RadioSongsResponse::class.java)
            .map { it.songs.orEmpty() }
            .doOnError { NetErrorHook.onNetError(it) }

    /**
     * Gson fills songs by its serialized name, and the field stays null when the answer has no
     * "songs" key.
     */
    class RadioSongsResponse {
        @SerializedName("songs")
        var songs: List<SongEntity>? = null
    }

    companion object {
        private const val TAG = "MOORadio"
        const val MODULE = "fm.mooRadio.RadioSongSvr"
        const val METHOD = "GetRadioSongs"
    }
}
