package com.tencent.blackkey.backend.frameworks.media.audio

import android.os.Bundle
import com.tencent.blackkey.backend.frameworks.media.audio.controller.AudioStreamEKeyEncryptController
import com.tencent.blackkey.backend.frameworks.streaming.audio.AudioStreamer
import com.tencent.blackkey.backend.frameworks.streaming.audio.PlayerType
import com.tencent.blackkey.backend.frameworks.streaming.audio.StreamingSong
import com.tencent.blackkey.backend.frameworks.streaming.audio.cache.AudioFirstPieceManager
import com.tencent.blackkey.backend.frameworks.streaming.audio.cache.CacheSongManager
import com.tencent.blackkey.backend.frameworks.streaming.audio.error.ErrorReport
import com.tencent.blackkey.backend.frameworks.streaming.audio.error.MediaDecodeErrorManager
import com.tencent.blackkey.backend.frameworks.streaming.audio.error.SongUrlException
import com.tencent.blackkey.backend.frameworks.streaming.audio.source.StreamRequestFactory
import com.tencent.blackkey.backend.playback.trial.SongTrialManager
import com.tencent.blackkey.backend.songinfo.SongRightRepository
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.media.player.PlayArgs
import com.tencent.blackkey.media.player.error.MediaNetworkException
import com.tencent.blackkey.utils.SongIdConverter
import com.tencent.component.song.SongId
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongQuality
import dordara.paradox.data.entity.PlayMediaInfo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Where a song of the play list plays from, found off the main thread: a trial song only on its
 * quota (SongTrialManager), a song only with its play right (SongRightRepository), then its local
 * file, its file in the play cache (CacheSongManager), or its stream from the link that the URL
 * managers give (StreamRequestFactory), fetched into a buffer file that starts with the song's
 * first piece (AudioFirstPieceManager) and goes to the play cache once played.
 */
internal class SongSource(
        private val context: RuntimeContext,
        private val media: PlayMediaInfo,
        private val songId: SongId,
        private val defaultQuality: Int
) {
    /** what the player opens; args is set for a stream's buffer file **/
    class Found(val path: String, val args: PlayArgs?, private val decodeFlags: Int) {
        /** the file could not be decoded: the decode error manager reports it (and deletes a cached song or a buffer) **/
        fun decodeFailed(context: RuntimeContext) {
            context.getManager(MediaDecodeErrorManager::class.java).enqueueErrorReport(
                    ErrorReport(listOf(ErrorReport.Item(path, decodeFlags)), PlayerType.QQMusic, Bundle()))
        }

        /** a played stream's buffer goes to the play cache (an intact file only) **/
        fun played(context: RuntimeContext) {
            val args = args ?: return
            try {
                context.getManager(CacheSongManager::class.java).handleBufferFile(File(path), args)
            } catch (e: Exception) {
                L.error(TAG, "[played] ${e.message}")
            }
        }
    }

    fun resolve(): Found {
        val trials = context.getManager(SongTrialManager::class.java)
        val trialArgs = PlayArgs(media.uri, songId.id, songId.type.value, songId.key, "player")
        val trialSong = StreamingSong(SongInfo(songId.id, songId.type), SongQuality.NULL)
        // online, the quota is checked against the server's song info; offline, the stored one
        if (!trials.syncBlock(media.uri, trialArgs, trialSong)) {
            trials.asyncBlock(media.uri, trialArgs, trialSong)
        }
        val args = playArgs()
        media.localFileInfo?.localPath?.takeIf { it.isNotEmpty() && File(it).exists() }?.let { return Found(it, null, 2) }
        val song = args.getExtra(StreamingSong::class.java)!!
        val cached = cachedPath(song)
        if (cached != null && context.getManager(MediaDecodeErrorManager::class.java).errorRecord(cached, PlayerType.QQMusic) == null) {
            return Found(cached, null, 1 or 2)
        }
        val request = StreamRequestFactory.forSource(StreamRequestFactory.SOURCE_QQMUSIC, context.rootContext).create(args)
        song.streamRequest = request
        val buffer = context.getConfig(AudioStreamer::class.java, null).getTempStorage(context).fileFor(song.fileName + ".buffer")
        context.getManager(AudioFirstPieceManager::class.java).getFirstPieceFromCache(buffer, args)
        fetch(request.url.toString(), buffer)
        return Found(buffer.path, args, 4)
    }

    /** the first piece of the song that plays next is fetched ahead, unless the song is on this device **/
    fun preload() {
        val args = playArgs()
        val song = args.getExtra(StreamingSong::class.java)!!
        if (media.localFileInfo?.localPath.isNullOrEmpty() && cachedPath(song) == null) {
            context.getManager(AudioFirstPieceManager::class.java).startPreLoad(args)
        }
    }

    private fun cachedPath(song: StreamingSong): String? =
            context.getManager(CacheSongManager::class.java).getCacheSongPath(song, song.quality).takeIf { File(it).isFile }

    /** the song with its play right, in the quality asked for (or the nearest one its files have) **/
    private fun playArgs(): PlayArgs {
        val info = context.getManager(SongRightRepository::class.java).song(songId).blockingGet()
        if (!SongIdConverter.canPlay(info)) {
            throw SongUrlException(104003, "no play right: $songId")
        }
        val asked = SongQuality.fromValue(defaultQuality).takeIf { it != SongQuality.NULL } ?: SongQuality.HQ
        val held = SongQuality.values().filter { it != SongQuality.NULL && info.qualityInfo().has(it) }
        val song = StreamingSong(info, held.lastOrNull { it <= asked } ?: held.firstOrNull() ?: asked)
        song.ekeyEncrypt = context.getManager(AudioStreamEKeyEncryptController::class.java).canUseEKeyEncrypt(song.quality, info)
        return PlayArgs(media.uri, songId.id, songId.type.value, songId.key, StreamRequestFactory.SOURCE_QQMUSIC,
                mapOf(StreamingSong::class.java to song))
    }

    /** the rest of the stream after what the buffer holds **/
    private fun fetch(url: String, buffer: File) {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            if (buffer.length() > 0) conn.setRequestProperty("Range", "bytes=${buffer.length()}-")
            val code = try {
                conn.responseCode
            } catch (e: IOException) {
                throw MediaNetworkException(1, 0, 0, e)
            }
            if (code == 416) return
            if (code !in 200..299) throw MediaNetworkException(2, code, code)
            FileOutputStream(buffer, code == 206).use { out -> conn.inputStream.use { it.copyTo(out) } }
        } catch (e: IOException) {
            throw MediaNetworkException(1, 0, 0, e)
        } finally {
            conn.disconnect()
        }
    }

    companion object {
        private const val TAG = "SongSource"
    }
}
