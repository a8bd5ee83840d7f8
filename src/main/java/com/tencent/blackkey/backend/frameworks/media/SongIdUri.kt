/*
 * Writes and reads play uris of songs: toUri puts the type value and id in the path and the key in
 * the query, and parseSongId reverses it.
 */
package com.tencent.blackkey.backend.frameworks.media

import android.net.Uri
import com.tencent.component.song.SongId
import com.tencent.component.song.definition.SongType

/**
 * The play uri of a song id: `<scheme>://song/<type>/<id>?key=<key>`.
 */
class SongIdUri(private val scheme: String) {
    fun prefix(): String = "$scheme://song/"

    fun toUri(songId: SongId): Uri = Uri.parse("${prefix()}${songId.type.value}/${songId.id}")
        .buildUpon().appendQueryParameter(KEY, songId.key.toString()).build()

    /** @throws IllegalArgumentException when the uri is no song uri **/
    fun parseSongId(uri: Uri): SongId {
        val path = uri.pathSegments
        // `song` is the host, so a song uri has exactly two path segments.
        require(uri.toString().startsWith(prefix()) && path.size == 2) { "no song uri: $uri" }
        val id = path[1].toLong()
        // A missing or non-numeric key falls back to the id.
        return SongId(uri.getQueryParameter(KEY)?.toLongOrNull() ?: id, id, SongType.fromValue(path[0].toInt()))
    }

    companion object {
        private const val KEY = "key"
    }
}
