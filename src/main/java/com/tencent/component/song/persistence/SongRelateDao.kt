package com.tencent.component.song.persistence

/**
 * The songs of an account's lists (favourites and others): list by uin, list id and relation type.
 */
interface SongRelateDao {

    /**
     * The song keys of the list, in list order, whose status is one of statuses and whose pending
     * change is modifyStatus (a [ModifyStatus] ordinal).
     */
    fun querySongKeys(uin: String, id: Long, type: SongRelateType, statuses: IntArray, modifyStatus: Int): List<Long>

    /**
     * The relation type stored for the song in the list, or -1 when the song is not in it with one
     * of statuses.
     */
    fun queryRelation(uin: String, songKey: Long, id: Long, type: SongRelateType, statuses: IntArray): Int

    /**
     * Adds the songs to the list in the order given, after its last song.
     */
    fun insertRelations(uin: String, id: Long, type: SongRelateType, songKeys: List<Long>, status: Int, modifyStatus: ModifyStatus)

    fun deleteRelations(uin: String, id: Long, type: SongRelateType, songKeys: List<Long>)
}
