/*
 * Converts the favorite-list response, which holds parallel id and type lists, into SongId values.
 * It then asks SongRightRepository for the matching SongInfo list. Each SongId carries a key built
 * by SongInfo.makeSongKey from the id and its type.
 */
package com.tencent.blackkey.backend.userdata

import com.tencent.blackkey.backend.songinfo.SongRightRepository
import com.tencent.blackkey.backend.userdata.response.FavSongListResponse
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.component.song.SongId
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongType

import io.reactivex.Single
import io.reactivex.functions.Function

internal object FavListMapper : Function<FavSongListResponse, Single<List<SongInfo>>> {
    override fun apply(songIdList: FavSongListResponse): Single<List<SongInfo>> {
        val songIds = arrayListOf<SongId>()
        // If either list is null or their sizes differ, no ids are collected and the repository is
        // queried with an empty list. For example, 3 ids with 2 types gives an empty request.
        if (songIdList.idList != null && songIdList.typeList != null) {
            if (songIdList.idList.size == songIdList.typeList.size) {
                for (i in songIdList.idList.indices) {
                    // typeList[i] is paired with idList[i] by index.
                    val songType = SongType.fromValue(songIdList.typeList[i])
                    songIds.add(SongId(SongInfo.makeSongKey(songIdList.idList[i], songType), songIdList.idList[i], songType))
                }
            }
        }
        return BaseContext.get().getManager(SongRightRepository::class.java)
                .songs(songIds)
    }
}
