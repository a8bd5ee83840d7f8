/*
 * Matches local songs against the server in two ways. getSongMatcher sends the songs' tags in one
 * batch and returns a map from each sent id to the server's song entity. recognize sends the
 * file's MD5 digest, byte size and duration, and emits the matched id and type. querySongInfo then
 * fetches full info for a recognized id, and updateSongs stores results as local songs. Both
 * requests go to the same server module and differ only in method name.
 */
package com.tencent.blackkey.backend.adapters.match

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tencent.blackkey.backend.frameworks.local.LocalSongManager
import com.tencent.blackkey.backend.frameworks.match.MatchConfig
import com.tencent.blackkey.backend.frameworks.match.SongMatcher
import com.tencent.blackkey.backend.frameworks.match.fingerprint.FingerPrintCallback
import com.tencent.blackkey.backend.frameworks.songinfo.SongInfoConfig
import com.tencent.blackkey.backend.frameworks.songinfo.SongQuery
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongType
import com.tencent.component.song.remote.gson.SongEntity
import com.tencent.qqmusiccommon.cgi.request.JsonRequest
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback
import com.tencent.qqmusiccommon.util.parser.JsonParser
import io.reactivex.Single
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * The app's MatchConfig: songs are matched by the server's local song match module (by their
 * tags, or by their file's digest, size and duration), looked up through the song info config, and
 * matched songs are saved as local songs.
 */
class MatchAdapter : MatchConfig {

    /**
     * Each song becomes one JSON object; a missing name, album or singer name is sent as an empty
     * string, and several singers are joined with "/", so singers A and B give "A/B".
     */
    override fun getSongMatcher(): SongMatcher = SongMatcher { songs, callback ->
        val list = JsonArray()
        songs.forEach { song ->
            list.add(JsonObject().apply {
                addProperty("id", song.id())
                addProperty("name", song.name ?: "")
                addProperty("singer", song.singers.joinToString("/") { it.name ?: "" })
                addProperty("album", song.albumName ?: "")
                addProperty("duration", song.duration)
            })
        }
        MusicRequestFactory.create(MODULE, METHOD_TAGS, JsonRequest().addElement("songs", list))
            .execute(object : ResponseCallback<JsonObject>(JsonObject::class.java) {
                override fun onSuccess(data: JsonObject) {
                    val matched = HashMap<Long, SongEntity>()
                    // The answer's "songs" object is keyed by id as text, parsed back to Long
                    // here. Entries that do not parse into an entity are dropped, and a missing
                    // "songs" object yields an empty map that is still reported as success.
                    data.getAsJsonObject("songs")?.entrySet()?.forEach { (id, entity) ->
                        JsonParser.fromJson(entity, SongEntity::class.java)?.let { matched[id.toLong()] = it }
                    }
                    callback.onResult(SongMatcher.RESULT_SUCCESS, matched)
                }

                // On a request error the callback gets the failure code and a null map, never a
                // partial result.
                override fun onError(errorCode: Int) {
                    callback.onResult(SongMatcher.RESULT_FAILED, null)
                }
            })
    }

    /**
     * Single.create runs this on subscription, so the whole file is read for its digest on the
     * subscribing thread before the request is sent. An exception from opening the file becomes
     * the Single's error.
     */
    override fun recognize(song: SongInfo): Single<FingerPrintCallback.FingerPrintResult> = Single.create { emitter ->
        val file = File(song.filePath())
        val params = JsonRequest()
            .addParam("md5", md5Of(file))
            .addLong("size", file.length())
            .addLong("duration", song.duration)
        MusicRequestFactory.create(MODULE, METHOD_FILE, params)
            .execute(object : ResponseCallback<JsonObject>(JsonObject::class.java) {
                override fun onSuccess(data: JsonObject) {
                    // A missing songid or songtype field comes out as 0, so such an answer still
                    // succeeds, with id 0 or type 0.
                    emitter.onSuccess(
                        FingerPrintCallback.FingerPrintResult(
                            data.get("songid")?.asLong ?: 0L,
                            data.get("songtype")?.asInt ?: 0
                        )
                    )
                }

                override fun onError(errorCode: Int) {
                    // tryOnError, unlike onError, does not pass the error to the global handler
                    // when the Single has already been disposed.
                    emitter.tryOnError(RuntimeException("recognition failed ($errorCode)"))
                }
            })
    }

    /**
     * Queries a single song and keeps the first entity of the answer; on an empty answer first()
     * throws, and map turns that into the Single's error.
     */
    override fun querySongInfo(songId: Long, songType: Int): Single<SongEntity> =
        BaseContext.get().getConfig(SongInfoConfig::class.java)
            .querySong(listOf(SongQuery(songId, SongType.fromValue(songType))))
            .map { it.first() }

    override fun updateSongs(songs: List<SongInfo>) {
        BaseContext.get().getManager(LocalSongManager::class.java).insert(songs)
    }

    private fun md5Of(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        FileInputStream(file).use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        // Each byte is formatted as two lowercase hex digits (byte 10 gives "0a"), so MD5's 16
        // bytes become a 32-character string.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    companion object {
        private const val MODULE = "music.localSongMatch.LocalSongMatchServer"
        private const val METHOD_TAGS = "MatchByTags"
        private const val METHOD_FILE = "MatchByFile"
    }
}
