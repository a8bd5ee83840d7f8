/*
 * Keeps an in-memory list of the logged-in user's red-heart songs and syncs it with the server and
 * the local caches. initSongs chooses the path. When offline, it rebuilds the list from locally
 * saved ids. When online, it fetches the server's id list, replaces the memory list and saves the
 * ids. Then, on an IO coroutine, it clears the like flag on cached songs the server no longer
 * lists and fetches full data, in batches, for listed songs that are not in the cache. Cached
 * songs are written with like set to 1, and listeners are told through an FMBus event.
 */
package com.talderex.radio.ui.fragment.main.redheart

import android.content.Context
import com.talderex.radio.FMApp
import com.talderex.radio.apimodel.Programme
import com.talderex.radio.apimodel.RedHeartBasic
import com.talderex.radio.apimodel.RedHeartBasics
import com.talderex.radio.apimodel.RedHeartSongs
import com.talderex.radio.manager.NetworkManager
import com.talderex.radio.newdb.cache.ProgrammeCacheHelper
import com.talderex.radio.newdb.cache.SongCacheHelper
import com.talderex.radio.newdb.cache.SongCacheSearchHelper
import com.talderex.radio.newview.utils.ApiTaskUtils
import com.talderex.radio.utils.FMBus
import com.talderex.radio.utils.LogUtils
import com.talderex.radio.utils.StaticsUtils
import java.util.LinkedList
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class RedHeartSongsManager private constructor() {

    /**
     * Shared list that is read through the getter and changed by both sync paths and local
     * add/remove. Local likes go to the front.
     */
    private var redHeartBasics: LinkedList<RedHeartBasic> = LinkedList()

    /**
     * Set only in the online branch of initSongs. fetchSongsFromNet and fetchRedHeartSongsByIds
     * would throw UninitializedPropertyAccessException if they ran before that.
     */
    private lateinit var apiTaskRedHeartSongs: ApiTaskUtils<RedHeartSongs>
    private lateinit var apiTaskRedHeartBasic: ApiTaskUtils<RedHeartBasics>
    /**
     * A var so that destroy can swap in a fresh scope after cancelling the old one.
     */
    private var coroutineScope = CoroutineScope(Dispatchers.IO)

    // 每次请求最多携带的歌曲 id 数
    private val MAX_SONG_LOAD_SIZE = 2000

    fun getRedHeartBasics(): LinkedList<RedHeartBasic> {
        return this.redHeartBasics
    }

    /**
     * Replaces the reference. Later syncs and local edits then clear, fill and change the list
     * that was passed in.
     */
    fun setRedHeartBasics(redHeartBasics: LinkedList<RedHeartBasic>) {
        this.redHeartBasics = redHeartBasics
    }

    /**
     * Does nothing when logged out. When offline, the list is filled from saved ids and the api
     * tasks are never created.
     */
    fun initSongs(context: Context) {
        if (!FMApp.getFMApp().accountManager.isLogin) {
            return
        }
        if (!NetworkManager.isConnected()) {
            fetchSongsFromDB()
            return
        }
        this.apiTaskRedHeartBasic = ApiTaskUtils(context)
        this.apiTaskRedHeartSongs = ApiTaskUtils(context)
        fetchSongsFromNet()
    }

    /**
     * Appends to the list without clearing it first. Each id is paired with the current time.
     */
    private fun fetchSongsFromDB() {
        val songs: List<String> = RedHeartIdUtils.getLocalRedHeartIdList()
        //啥都没有
        if (songs.isEmpty()) {
            return
        }

        //赋值
        songs.forEach { s: String ->
            val bean = RedHeartBasic(s, System.currentTimeMillis())
            this.redHeartBasics.add(bean)
        }
        FMBus.getInstance().post(FMBus.BusEvent(FMBus.BUS_ID_UPDATE_RED_HEART_SONGS))
    }

    //直接网络同步so
    private fun fetchSongsFromNet() {
        // The first lambda makes the request and the second gets its result. A null result stops
        // the sync here.
        apiTaskRedHeartBasic.fetchDataFromNet({
            FMApp.getFMApp().fmApi.redHeartSongIds
        }, getCallback@{ redHeartBasics: RedHeartBasics? ->
            if (redHeartBasics == null) return@getCallback
            updateSongsFromNet(redHeartBasics)
        })
    }

    /**
     * A null songs field leaves the memory list, the saved ids and the cache untouched. Otherwise
     * the list is refilled in place, so holders of the old reference see the new contents.
     */
    private fun updateSongsFromNet(redHeartBasics: RedHeartBasics) {
        //啥都没有，下一步
        val songs: List<RedHeartBasic> = redHeartBasics.songs ?: return

        this.redHeartBasics.clear()
        this.redHeartBasics.addAll(songs)

        //本地化归档
        RedHeartIdUtils.saveRedHeartIdsByRedHeartBasic(songs)

        //比较ids，找出要删除的，
        compareIds(songs)

        //数据统计
        StaticsUtils.recordEvent(FMApp.getFMApp(), "LoadRedheartSonglistSuccess")
    }

    /**
     * Both steps run one after the other in the same IO coroutine, so removal finishes before the
     * add check reads the cache.
     */
    private fun compareIds(songs: List<RedHeartBasic>) {
        coroutineScope.launch {
            //删除数据库中isLike=1的并且，不在本地ids中的
            removeNoNeedRedHeart(songs)

            //添加、更新
            addNewRedHeart(songs)
        }
    }

    /**
     * When every server song is already in the cached red-heart list, splitSongId returns an empty
     * list and no request is made.
     */
    private fun addNewRedHeart(songs: List<RedHeartBasic>) {
        val needs = getNeedToBeAddOrUpdateRedHeart(songs)
        val tempsIdsList: List<String?> = splitSongId(needs)
        if (!tempsIdsList.isNotEmpty()) {
            return
        }

        fetchRedHeartSongsByIds(tempsIdsList)
    }

    /**
     * Each id string becomes its own api call inside one task, and the results are merged. The
     * first non-empty batch assigns the songs list, and later batches are added into it.
     */
    private fun fetchRedHeartSongsByIds(tempsIdsList: List<String?>) {
        this.apiTaskRedHeartSongs.fetchDataFromNet({
            val qualityLevel: Int = FMApp.getFMApp().qualityManager.onlineKbps
            val value: RedHeartSongs? = RedHeartSongs()
            for (s: String? in tempsIdsList) {
                val redHeartSongs: RedHeartSongs =
                    FMApp.getFMApp().fmApi.getRedHeartSongByIds(qualityLevel, s)
                if (value?.songs?.isNotEmpty() == true) {
                    value.songs?.addAll(redHeartSongs.songs)
                } else {
                    value?.songs = redHeartSongs.songs
                }
            }
            value
        }, getCallback@{ redHeartSongs: RedHeartSongs? ->
            if (redHeartSongs == null) return@getCallback

            // All fetched songs are stored together as one programme with a fixed id.
            val programme: Programme = Programme()
            programme.id = 111
            programme.title = "红心歌单"

            programme.songs = redHeartSongs.songs

            //insert to db
            insertOrUpdateRedHeartSongs(programme)

            //加载成功后，统计一次
            StaticsUtils.recordEvent(
                FMApp.getFMApp(), "LoadRedheartSonglistDataSuccess"
            )
        })
        // Failures are recorded in statistics only while the device is connected.
        this.apiTaskRedHeartSongs.setFailListener { e: Exception? ->
            if (!NetworkManager.isConnected(FMApp.getFMApp())) {
                return@setFailListener
            }

            //加载失败，统计
            StaticsUtils.recordEvent(
                FMApp.getFMApp(), "LoadRedheartSonglistDataFailure"
            )
        }
    }

    private fun insertOrUpdateRedHeartSongs(programme: Programme) {
        coroutineScope.launch {
            insertOrUpdateCache(programme)
            FMBus.getInstance()
                .post(FMBus.BusEvent(FMBus.BUS_ID_UPDATE_RED_HEART_SONGS))
        }
    }

    /**
     * Every song is marked as liked before the programme is written to the cache.
     */
    private fun insertOrUpdateCache(programme: Programme) {
        for (song in programme.songs) {
            song.like = 1
        }

        ProgrammeCacheHelper.insertOrUpdateCache(programme, true)
    }

    /**
     * When the server list is null or empty, every cached red-heart song is un-liked. Otherwise
     * only songs not contained in the server list are un-liked. Both the song cache and the search
     * cache get the change.
     */
    private fun removeNoNeedRedHeart(serverRedHeartBasic: List<RedHeartBasic>?) {
        val songs: List<RedHeartBasic> = SongCacheHelper.getRedHeartBasics()
        var removeSongs: List<RedHeartBasic> = songs
        if (serverRedHeartBasic?.isNotEmpty() == true) {
            removeSongs = songs.filter { item ->
                item != null && !serverRedHeartBasic.contains(item)
            }
        }

        LogUtils.d("removeNoNeedRedHeart==songs.size==>" + removeSongs.size)

        var redHeartBasic: RedHeartBasic
        //更新数据库和内存
        for (song in removeSongs) {
            redHeartBasic = song
            SongCacheHelper.updateLikeState(redHeartBasic.sid, false)
            SongCacheSearchHelper.updateLikeState(redHeartBasic.sid, false)
        }
    }

    /**
     * Collects the sids of server entries that are not contained in the cached red-heart list. A
     * null input gives an empty list.
     */
    private fun getNeedToBeAddOrUpdateRedHeart(serverRedHeartBasic: List<RedHeartBasic>?): List<String> {
        val serverRedHeartIds: MutableList<String> = ArrayList()
        if (serverRedHeartBasic != null) {
            val songs: List<RedHeartBasic> = SongCacheHelper.getRedHeartBasics()

            for (redHeartBasic in serverRedHeartBasic) {
                if (!songs.contains(redHeartBasic)) {
                    serverRedHeartIds.add(redHeartBasic.sid)
                }
            }
        }
        return serverRedHeartIds
    }

    /**
     * Joins ids with "|" into groups of at most MAX_SONG_LOAD_SIZE. For example, 4500 ids give
     * 4500/2000 = 2, plus 1 for the remainder of 500, so 3 groups: indexes 0–1999, 2000–3999 and
     * 4000–4499. Zero ids give count 0 and an empty list.
     */
    private fun splitSongId(needToAddOrUpdateRedHeart: List<String>): List<String> {
        val tempsIdsList: MutableList<String> = ArrayList()
        var count: Int = needToAddOrUpdateRedHeart.size / MAX_SONG_LOAD_SIZE
        if (needToAddOrUpdateRedHeart.size % MAX_SONG_LOAD_SIZE > 0) {
            count++
        }

        var i = 0
        while (i < count) {
            val sb: StringBuilder = StringBuilder()
            for (j in i * MAX_SONG_LOAD_SIZE until (i + 1) * MAX_SONG_LOAD_SIZE) {
                if (needToAddOrUpdateRedHeart.size > j) {
                    sb.append(needToAddOrUpdateRedHeart[j])
                    sb.append("|")
                }
            }
            var ids: String = ""
            // Drops the trailing "|" left after the last id.
            if (!sb.isEmpty() && sb.toString().endsWith("|")) {
                ids = sb.substring(0, sb.length - 1)
            }
            tempsIdsList.add(ids)
            i++
        }
        return tempsIdsList
    }

    //本地添加红心
    fun addRedHeartBasic(redHeartBasic: RedHeartBasic) {
        // Entries already present by equals are ignored, and then no event is posted.
        if (this.redHeartBasics.contains(redHeartBasic)) return
        this.redHeartBasics.addFirst(redHeartBasic)

        FMBus.getInstance().post(FMBus.BusEvent(FMBus.BUS_ID_UPDATE_RED_HEART_SONGS))
    }

    /**
     * Posts the update event even when the entry was not in the list.
     */
    fun removeRedHeartBasic(redHeartBasic: RedHeartBasic) {
        this.redHeartBasics.remove(redHeartBasic)

        FMBus.getInstance().post(FMBus.BusEvent(FMBus.BUS_ID_UPDATE_RED_HEART_SONGS))
    }

    /**
     * Matches the first entry with an equal sid. It does nothing when none matches.
     */
    fun removeRedHeartBasicById(sid: String) {
        val redHeartBasic: RedHeartBasic = findRedHeartBasicById(sid) ?: return
        removeRedHeartBasic(redHeartBasic)
    }

    private fun findRedHeartBasicById(sid: String): RedHeartBasic? {
        for (redHeartBasic in this.redHeartBasics) {
            if (redHeartBasic.sid == sid) {
                return redHeartBasic
            }
        }
        return null
    }

    /**
     * Cancels the pending work; the shared instance gets a new scope, so a later initSongs (the main screen opened
     * again in the same process) still runs.
     */
    fun destroy() {
        coroutineScope.cancel()
        coroutineScope = CoroutineScope(Dispatchers.IO)
        clear()
    }

    /**
     * Only empties memory. The saved ids and the cached like flags stay as they are.
     */
    fun clear() {
        this.redHeartBasics.clear()
    }

    companion object {
        /**
         * Synchronized lazy, so one instance is created on first access even from several threads.
         */
        val instance: RedHeartSongsManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RedHeartSongsManager()
        }
    }
}
