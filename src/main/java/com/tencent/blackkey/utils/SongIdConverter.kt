package com.tencent.blackkey.utils

import com.google.gson.JsonObject
import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.backend.playback.trial.SongTrialManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.component.song.SongId
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongDefinitions
import com.tencent.component.song.definition.SongType
import com.tencent.component.song.remote.gson.SongEntity
import dordara.paradox.data.entity.PlayMediaInfo

/**
 * The forms of a song's identity (key, SongId, "type_id" text) and the checks made on them.
 */
object SongIdConverter {
    /**
     * Song info older than this is fetched again.
     */
    private const val STALE_AFTER_MS = 24 * 60 * 60 * 1000L

    @JvmStatic
    fun keyOf(songInfo: SongInfo): Long = songInfo.key()

    @JvmStatic
    fun toSongKey(id: SongId): Long = id.key

    @JvmStatic
    fun fromSongKey(key: Long): SongId = SongId(key, SongInfo.idOfKey(key), SongInfo.typeOfKey(key))

    /**
     * "type_id", e.g. "0_123".
     */
    @JvmStatic
    fun toKey(id: SongId): String = "${id.type.value}_${id.id}"

    @JvmStatic
    fun songInfoKey(songInfo: SongInfo): String = "${songInfo.type().value}_${songInfo.id()}"

    @JvmStatic
    fun isLocal(songInfo: SongInfo): Boolean = songInfo.type() == SongType.LOCAL

    /**
     * Never filled from the server.
     */
    @JvmStatic
    fun isPending(songInfo: SongInfo): Boolean = songInfo.lastModified == 0L

    @JvmStatic
    fun isStale(songInfo: SongInfo): Boolean =
        songInfo.lastModified != 0L && System.currentTimeMillis() - songInfo.lastModified > STALE_AFTER_MS

    @JvmStatic
    fun canPlay(songInfo: SongInfo): Boolean = SongDefinitions.canPlay(songInfo.songSwitch)

    @JvmStatic
    fun validate(entity: SongEntity): Boolean = entity.id > 0 && SongType.values().any { it.value == entity.type }

    @JvmStatic
    fun toSongInfo(entity: SongEntity): SongInfo = SongInfo(entity)

    /**
     * A song as a command names it: {"id": 123, "type": 0}; a missing type is the catalogue's.
     */
    @JvmStatic
    fun fromJson(json: JsonObject): SongId {
        val type = SongType.fromValue(JsonUtils.optInt(json, "type"))
        val id = JsonUtils.optLong(json, "id")
        return SongId(SongInfo.makeSongKey(id, type), id, type)
    }

    /** The song that a play media plays, or null when its uri is no song uri. */
    @JvmStatic
    fun fromPlayMediaInfo(info: PlayMediaInfo): SongId? = try {
        BaseContext.get().getConfig(MediaConfig::class.java).songIdUri().parseSongId(info.uri)
    } catch (e: IllegalArgumentException) {
        null
    }

    /**
     * A song of the container program's own trial catalogue: one the trial server has given a quota for, i.e. with a
     * row in the trial database.
     */
    @JvmStatic
    fun isMooOst(songInfo: SongInfo): Boolean =
        BaseContext.get().getManager(SongTrialManager::class.java).queryFromDB(listOf(songInfo.key())).isNotEmpty()
}
