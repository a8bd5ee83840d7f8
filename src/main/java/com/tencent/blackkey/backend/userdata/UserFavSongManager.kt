/*
 * Manages the logged-in user's favorite songs. It reads them from a local relation table through
 * SongRelateDao, refreshes that table from the network, writes changes to the server, and spreads
 * write events within and across processes. The read methods reuse a pending network fetch held in
 * fetchFromNetSignal. In the main process they use the network until updateLocal marks the table
 * as filled. Writes resolve songs, send a BatchSetFavRequest, update the table and publish a
 * WriteFavRequest. onCreate must run first: it wires the IPC handler and sender and, in the main
 * process, reacts to login changes.
 */
package com.tencent.blackkey.backend.userdata

import android.os.Bundle
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tencent.blackkey.backend.adapters.ipc.annotations.MultipleProcess
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.frameworks.login.LoginStatus
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.frameworks.songinfo.SongInfoConfig
import com.tencent.blackkey.backend.songinfo.SongRightRepository
import com.tencent.blackkey.backend.usecases.event.EventInterProcessSync
import com.tencent.blackkey.backend.userdata.response.WriteFavResponse
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.JsonRequestParams
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.utils.MainThreadGuard
import com.tencent.blackkey.utils.SchedulerProvider
import com.tencent.blackkey.utils.SongIdConverter
import com.tencent.component.song.SongId
import com.tencent.component.song.SongInfo
import com.tencent.component.song.persistence.ModifyStatus
import com.tencent.component.song.persistence.RoomTypeConverters
import com.tencent.component.song.persistence.SongRelateDao
import com.tencent.component.song.persistence.SongRelateType
import com.tencent.qqmusiccommon.cgi.request.JsonRequest
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.SingleSubject
import java.util.concurrent.CancellationException

/**
 * Lifecycle is driven by onCreate and onDestroy. Every subscription added in onCreate goes into
 * disposable, so onDestroy releases all of them together.
 */
class UserFavSongManager : IManager {
    companion object {
        const val TAG = "User#FavSongManager"

        /**
         * Used both as the event name of the IPC sender and as the filter for incoming events in
         * onCreate.
         */
        const val EVENT_USER_FAV_SONG_WRITE_CHANGED = "EVENT_USER_FAV_SONG_WRITE_CHANGED"

        /**
         * Passed with SongRelateType.FAVOR_SONG to every DAO call here, so reads, writes and
         * deletes all touch the same set of rows.
         */
        const val SONG_RELATE_FAV_ID = 201L
    }

    /**
     * Emits each WriteFavRequest written successfully in this process, and each one received from
     * another process.
     */
    val updateEventReceiver = PublishSubject.create<WriteFavRequest>()
    /**
     * Bundles pushed here go to other processes through the sender that onCreate registers under
     * EVENT_USER_FAV_SONG_WRITE_CHANGED.
     */
    private val updateEventIPCSender = PublishSubject.create<Bundle>()

    /**
     * Holds the IPC registrations and the login-driven subscriptions until onDestroy clears them.
     */
    private val disposable = CompositeDisposable()

    /**
     * Resolved on first use, so the song info configuration and its database must be ready before
     * any read or write runs.
     */
    private val songRelateDao: SongRelateDao
            by lazy { DoubanFMContext.get().getConfig(SongInfoConfig::class.java).database().songRelateDao() }

    /**
     * Get favorite songs directly from database.
     */
    @MultipleProcess
    private fun fetchFromDB(): Single<List<SongInfo>> {
        // Logged-out callers get an empty list at once, and the database is not touched.
        if (!BaseContext.get().getManager(UserManager::class.java).isLogin) {
            return Single.just(ArrayList())
        }

        val uin = BaseContext.get().getManager(UserManager::class.java).uin()

        L.debug(TAG, "[fetchFromDB] start. isMainProc: ${DoubanFMContext.get().processInfo.isMainProcess()}, uin: $uin")

        // The DAO read runs inside flatMap, so it happens when the chain started by
        // MainThreadGuard.ensureNotOnMain is subscribed, not when this method is called.
        return MainThreadGuard.ensureNotOnMain(Single.just(uin))
                .flatMap(Function<String, Single<List<SongInfo>>> { userId ->
                    val songIds = songRelateDao.querySongKeys(userId, SONG_RELATE_FAV_ID, SongRelateType.FAVOR_SONG,
                            intArrayOf(0), ModifyStatus.MODIFY_STATUS_NULL.ordinal).map {
                        SongIdConverter.fromSongKey(it)
                    }
                    // Stored keys are turned back into SongIds and resolved to SongInfo through
                    // SongRightRepository, with both extra flags set to true.
                    BaseContext.get().getManager(SongRightRepository::class.java)
                            .songs(songIds, true, true)
                })
                .doOnSuccess(Consumer<List<SongInfo>> { res -> L.info(TAG, "[fetchFromDB] success. size: ${res.size}") })
    }

    @MultipleProcess
    private fun fetchFromDBWithSongId(songIdList: List<SongId>): Single<List<Pair<SongId, Boolean>>> {
        if (!BaseContext.get().getManager(UserManager::class.java).isLogin) {
            // When logged out, every id is paired with false and the database is not queried.
            return Single.just(songIdList.map { Pair(it, false) })
        }

        val uin = BaseContext.get().getManager(UserManager::class.java).uin()

        L.debug(TAG, "[fetchFromDBWithSongId] start. isMainProc: ${DoubanFMContext.get().processInfo.isMainProcess()}, uin: $uin, songInfoLength: ${songIdList.size}")

        return MainThreadGuard.ensureNotOnMain(Single.just(uin))
                .map(Function<String, List<Pair<SongId, Boolean>>> { userId ->
                    songIdList.map {
                        // A pair is true only when the stored relation converts to FAVOR_SONG; any
                        // other converted value gives false.
                        Pair(it, RoomTypeConverters.toSongRelateType(songRelateDao.queryRelation(
                                userId,
                                SongIdConverter.toSongKey(it),
                                SONG_RELATE_FAV_ID,
                                SongRelateType.FAVOR_SONG,
                                intArrayOf(0)
                        )) == SongRelateType.FAVOR_SONG)
                    }
                })
                .doOnSuccess(Consumer<List<Pair<SongId, Boolean>>> { res -> L.debug(TAG, "[fetchFromDBWithSongId] success. isMainProc: ${DoubanFMContext.get().processInfo.isMainProcess()}, uin: $uin, songInfoLength: ${songIdList.size}") })
    }

    @MultipleProcess
    private fun fetchFromDBWithSongInfo(songInfoList: List<SongInfo>): Single<List<Pair<SongInfo, Boolean>>> {
        if (!BaseContext.get().getManager(UserManager::class.java).isLogin) {
            return Single.just(songInfoList.map { Pair(it, false) })
        }

        val uin = BaseContext.get().getManager(UserManager::class.java).uin()

        L.debug(TAG, "[fetchFromDBWithSongInfo] start. isMainProc: ${DoubanFMContext.get().processInfo.isMainProcess()}, uin: $uin, songInfoLength: ${songInfoList.size}")

        return MainThreadGuard.ensureNotOnMain(Single.just(uin))
                .map(Function<String, List<Pair<SongInfo, Boolean>>> { userId ->
                    songInfoList.map {
                        // Each SongInfo is paired with true only when its stored relation converts
                        // to FAVOR_SONG.
                        Pair(it, RoomTypeConverters.toSongRelateType(songRelateDao.queryRelation(
                                userId,
                                SongIdConverter.keyOf(it),
                                SONG_RELATE_FAV_ID,
                                SongRelateType.FAVOR_SONG,
                                intArrayOf(0)
                        )) == SongRelateType.FAVOR_SONG)
                    }
                })
                .doOnSuccess(Consumer<List<Pair<SongInfo, Boolean>>> { res -> L.debug(TAG, "[fetchFromDBWithSongInfo] success. isMainProc: ${DoubanFMContext.get().processInfo.isMainProcess()}, uin: $uin, songInfoLength: ${songInfoList.size}") })
    }

    /**
     * Fetch favorite songs from net, and then sync the local database.
     */
    @MultipleProcess
    private fun fetchFromNet(): Single<List<SongInfo>> {
        // When logged out, this returns an empty list and leaves fetchFromNetSignal untouched.
        if (!BaseContext.get().getManager(UserManager::class.java).isLogin) {
            return Single.just(ArrayList())
        }

        val uin = BaseContext.get().getManager(UserManager::class.java).uin()

        L.info(TAG, "[fetchFromNet] start. uin: $uin")

        // Published in fetchFromNetSignal as soon as this method is called, before the returned
        // Single is subscribed. Concurrent readers then get this signal instead of starting
        // another request, and it completes with the same list or error as the fetch.
        val signal = SingleSubject.create<List<SongInfo>>()
        fetchFromNetSignal = signal

        // Split "module.method" into the module path and the method name.
        val parts = "fm.mooFav.MooFavService.ListFavId".split(".")
        // For "fm.mooFav.MooFavService.ListFavId" this gives method "ListFavId" and module
        // "fm.mooFav.MooFavService".
        val method = parts.last()
        val module = parts.dropLast(1).joinToString(".")
        val params: JsonObject? = JsonRequestParams.Params.Builder().build(FavListParamsBuilder)
        val requestArgs = (if (params == null) {
            MusicRequestFactory.create(module, method)
        } else {
            MusicRequestFactory.create(module, method, JsonRequest.fromParams(params))
        }).buildRequest()

        // Steps run in this order: send on the background scheduler, report errors, resolve ids to
        // songs, and replace the local table. Only after the table is written is the signal
        // completed, so anyone waiting on it can then read the database.
        return Single.create(NetFetchSubscriber(requestArgs))
                .doOnError(NetErrorReporter)
                .subscribeOn(SchedulerProvider.background())
                .flatMap(FavListMapper)
                .flatMap(object : Function<List<SongInfo>, Single<List<SongInfo>>> {
                    override fun apply(t: List<SongInfo>): Single<List<SongInfo>> {
                        L.info(TAG, "[fetchFromNet] success. size: ${t.size}")

                        // uin is captured when fetchFromNet is called, so rows are written for
                        // that user even if the login changes while the request is in flight.
                        return updateLocal(uin, t)
                    }
                })
                // Emit to fetchFromNetSignal.
                .doOnSuccess(Consumer<List<SongInfo>> { lt ->
                    L.info(TAG, "[fetchFromNet] send success signal. ")
                    signal.onSuccess(lt)
                    // The shared field is cleared only if it still points at this fetch's signal,
                    // so a newer fetch started in the meantime keeps its own signal visible.
                    if (fetchFromNetSignal === signal) fetchFromNetSignal = null
                })
                .doOnError(Consumer<Throwable> { e ->
                    L.error(TAG, "[fetchFromNet] send error signal. ", e)
                    // Errors from the request, the song lookup or updateLocal all reach waiting
                    // subscribers of the signal.
                    signal.onError(e)
                    if (fetchFromNetSignal === signal) fetchFromNetSignal = null
                })
                .doOnDispose {
                    L.info(TAG, "[fetchFromNet] disposed before completion. ")
                    // On disposal the signal fails with CancellationException, so subscribers
                    // waiting on the shared signal do not wait forever.
                    if (fetchFromNetSignal === signal) fetchFromNetSignal = null
                    signal.onError(CancellationException("fetchFromNet disposed"))
                }
    }

    // Sync local database.
    @MultipleProcess
    private fun updateLocal(uin: String = BaseContext.get().getManager(UserManager::class.java).uin(), lt: List<SongInfo>): Single<List<SongInfo>> {
        // The work runs only when the returned Single is subscribed, not when updateLocal is
        // called. Inside fetchFromNet that happens as part of its flatMap.
        return Single.just(lt).map(Function<List<SongInfo>, List<SongInfo>> {
            L.debug(TAG, "[updateLocal] start. ")
            // Reads the current keys with the same filter that fetchFromDB uses, deletes exactly
            // those, then inserts the new keys with status MODIFY_STATUS_NULL. For example, 5
            // stored and 3 fetched logs "5->3".
            val lastSongIds = songRelateDao.querySongKeys(uin, SONG_RELATE_FAV_ID, SongRelateType.FAVOR_SONG,
                    intArrayOf(0), ModifyStatus.MODIFY_STATUS_NULL.ordinal)

            songRelateDao.deleteRelations(uin, SONG_RELATE_FAV_ID, SongRelateType.FAVOR_SONG, lastSongIds)
            songRelateDao.insertRelations(
                    uin,
                    SONG_RELATE_FAV_ID,
                    SongRelateType.FAVOR_SONG,
                    lt.map { SongIdConverter.keyOf(it) },
                    0,
                    ModifyStatus.MODIFY_STATUS_NULL
            )

            // Set only after the table is written, so main-process reads move from the network to
            // the database only once the data is in place. lastUin records whose rows the login
            // handler deletes on logout.
            isDBAvailableForMainProcess = true
            lastUin = uin

            L.info(TAG, "[updateLocal] success. ${lastSongIds.size}->${lt.size}")
            lt
        })
    }

    /**
     * Read by callers on any thread, and written inside the fetch chain and by the login handler.
     */
    @Volatile
    private var isDBAvailableForMainProcess = false
    /**
     * The uin whose rows updateLocal last wrote. It is reset to null on every login change.
     */
    private var lastUin: String? = null

    /**
     * Holds the signal of a fetch that is in progress; the field is cleared when that fetch
     * succeeds, fails or is disposed. Readers return it or chain onto it instead of sending a
     * second request.
     */
    private var fetchFromNetSignal: SingleSubject<List<SongInfo>>? = null

    @MultipleProcess
    fun getUserFavSongList(forceFetchFromNet: Boolean = false) : Single<List<SongInfo>> {
        L.debug(TAG, "[getUserFavSongList] forceFetchFromNet: $forceFetchFromNet, isMainProc: ${DoubanFMContext.get().processInfo.isMainProcess()}, uin: ${BaseContext.get().getManager(UserManager::class.java).uin()}")
        if (!BaseContext.get().getManager(UserManager::class.java).isLogin) {
            return Single.just(ArrayList())
        }

        // A pending signal is returned without the observeOn that the database path gets.
        return fetchFromNetSignal ?: (if (forceFetchFromNet) {
            fetchFromNet()
        } else {
            // Outside the main process the condition is always false, so those processes read the
            // database directly.
            MainThreadGuard.ensureNotOnMain(if (DoubanFMContext.get().processInfo.isMainProcess() && !isDBAvailableForMainProcess) {
                L.warn(TAG, "[getUserFavSongList] DB not available, invoke fetchFromNet() ")
                this.fetchFromNet()
            } else {
                this.fetchFromDB()
            }).observeOn(SchedulerProvider.background())
        })
    }

    @MultipleProcess
    fun isUserFavSongBySongId(songId: List<SongId>) : Single<List<Pair<SongId, Boolean>>> {
        L.debug(TAG, "[isUserFavSongBySongId] isMainProc: ${DoubanFMContext.get().processInfo.isMainProcess()}, uin: ${BaseContext.get().getManager(UserManager::class.java).uin()}, songInfoLength: ${songId.size}")

        if (!BaseContext.get().getManager(UserManager::class.java).isLogin) {
            return Single.just(songId.map { Pair(it, false) })
        }

        // When the expression in parentheses is null, ?.flatMap yields null and the elvis falls
        // through to a direct fetchFromDBWithSongId.
        return MainThreadGuard.ensureNotOnMain((fetchFromNetSignal ?: (if (DoubanFMContext.get().processInfo.isMainProcess() && !isDBAvailableForMainProcess) {
            L.warn(TAG, "[isUserFavSongBySongId] DB not available, invoke fetchFromNet() ")
            this.fetchFromNet()
        } else {
            null
        }))?.flatMap(Function<List<SongInfo>, Single<List<Pair<SongId, Boolean>>>> {
            L.debug(TAG, "[isUserFavSongBySongId] fetchFromNet() done, continue fetching from DB. ")
            fetchFromDBWithSongId(songId)
        }) ?: fetchFromDBWithSongId(songId)).observeOn(SchedulerProvider.background())
    }

    @MultipleProcess
    fun isUserFavSongBySongInfo(songInfo: List<SongInfo>) : Single<List<Pair<SongInfo, Boolean>>> {
        L.debug(TAG, "[isUserFavSongBySongInfo] isMainProc: ${DoubanFMContext.get().processInfo.isMainProcess()}, uin: ${BaseContext.get().getManager(UserManager::class.java).uin()}, songInfoLength: ${songInfo.size}")

        if (!BaseContext.get().getManager(UserManager::class.java).isLogin) {
            return Single.just(songInfo.map { Pair(it, false) })
        }

        // When no fetch is pending and none is needed, the expression is null and the elvis falls
        // through to a direct fetchFromDBWithSongInfo.
        return MainThreadGuard.ensureNotOnMain((fetchFromNetSignal ?: (if (DoubanFMContext.get().processInfo.isMainProcess() && !isDBAvailableForMainProcess) {
            L.warn(TAG, "[isUserFavSongBySongInfo] DB not available, invoke fetchFromNet() ")
            this.fetchFromNet()
        } else {
            null
        }))?.flatMap(Function<List<SongInfo>, Single<List<Pair<SongInfo, Boolean>>>> {
            L.debug(TAG, "[isUserFavSongBySongInfo] fetchFromNet() done, continue fetching from DB. ")
            fetchFromDBWithSongInfo(songInfo)
        }) ?: fetchFromDBWithSongInfo(songInfo)).observeOn(SchedulerProvider.background())
    }

    @MultipleProcess
    fun writeUserFavSong(songInfoList: WriteFavRequest) : Single<Int> {
        if (!BaseContext.get().getManager(UserManager::class.java).isLogin || songInfoList.songIds().isEmpty()) {
            return Single.just(-1)
        }

        val uin = BaseContext.get().getManager(UserManager::class.java).uin()

        L.info(TAG, "[writeUserFavSong] songInfoList: ${songInfoList.songIds()}, isMainProc: ${DoubanFMContext.get().processInfo.isMainProcess()}, uin: $uin")

        // Three parallel arrays with one entry per resolved song, in the same order: the song id,
        // the type value, and the first singer's id, or 0 when the song has no singer.
        val songIds = JsonArray()
        val biTypeList = JsonArray()
        val userList = JsonArray()

        // Keeps the resolved songs so the response step can match successSongs against them.
        val collector = ArrayList<SongInfo>()

        return BaseContext.get().getManager(SongRightRepository::class.java).songs(songInfoList.songIds())
                .subscribeOn(SchedulerProvider.background())
                .observeOn(SchedulerProvider.background())

                .map(object : Function<List<SongInfo>, Unit> {
                    // Returns Unit; its only job is to fill the arrays that BatchSetFavRequest has
                    // already captured, before that flatMap runs.
                    override fun apply(t: List<SongInfo>) {
                        collector.addAll(t)

                        for (i in collector) {
                            songIds.add(i.id())
                            biTypeList.add(i.type().value)
                            userList.add(i.singers().firstOrNull()?.id ?: 0L)
                        }
                    }
                })

                .flatMap(BatchSetFavRequest(songInfoList, songIds, biTypeList, userList))

                .map(object : Function<WriteFavResponse, Int> {
                    // BatchSetFavErrorMapper turns request failures into a response code, so this
                    // step also runs after a failed send, with t.code set.
                    override fun apply(t: WriteFavResponse): Int {
                        // successSongs narrows collector to the songs that the response reports as
                        // written; only these change the database.
                        val songIds: List<SongInfo> = t.successSongs(collector)

                        // ADD inserts rows by keyOf. REMOVE deletes rows matching the songs'
                        // localId values, then rows matching their keyOf keys.
                        if (songInfoList.operation() == Operation.ADD) {
                            songRelateDao.insertRelations(uin, SONG_RELATE_FAV_ID, SongRelateType.FAVOR_SONG, songIds.map { SongIdConverter.keyOf(it) }, 0, ModifyStatus.MODIFY_STATUS_NULL)
                        } else if (songInfoList.operation() == Operation.REMOVE) {
                            songRelateDao.deleteRelations(uin, SONG_RELATE_FAV_ID, SongRelateType.FAVOR_SONG, songIds.map { it.localId() })
                            songRelateDao.deleteRelations(uin, SONG_RELATE_FAV_ID, SongRelateType.FAVOR_SONG, songIds.map { SongIdConverter.keyOf(it) })
                        }

                        // Notify about the requested songs that were written successfully.
                        songInfoList.songIds().filter {
                            // Keeps each requested SongId whose song key equals the key of some
                            // written song, in request order. The event is published even when
                            // this list is empty.
                            songIds.any { ra -> SongIdConverter.keyOf(ra) == SongIdConverter.toSongKey(it) }
                        }.run {
                            WriteFavRequest(this, songInfoList.operation())
                        }.also {
                            // Local subscribers get the event directly, and the bundle goes to
                            // other processes through the registered sender.
                            updateEventReceiver.onNext(it)
                            updateEventIPCSender.onNext(it.toBundle())
                        }

                        L.info(TAG, "[writeUserFavSong] success. ")

                        // For example, 2 of 3 songs written gives 0; none written with t.code 0
                        // gives 1; none written with t.code 5 gives 5.
                        val errCode = if (songIds.isNotEmpty()) {
                            0
                        } else {
                            if (t.code == 0) {
                                1
                            } else {
                                t.code
                            }
                        }

                        return errCode
                    }
                })
    }

    override fun onCreate(runtimeContext: RuntimeContext) {
        // The IPC handler and sender below are registered in every process. Only the login
        // tracking that follows is limited to the main process.
        L.info(TAG, "[onCreate] isMainProc: ${DoubanFMContext.get().processInfo.isMainProcess()}")

        disposable.addAll(
                BaseContext.get().getManager(EventInterProcessSync::class.java).registerHandlerDisposable(UserFavSongManager::class.java) { context, event, _ ->
                    if (context is Bundle && event == EVENT_USER_FAV_SONG_WRITE_CHANGED) {
                        // Bundles from other processes are turned back into WriteFavRequest and
                        // emitted like local writes.
                        updateEventReceiver.onNext(WriteFavRequest.fromBundle(context))
                    }
                },
                BaseContext.get()
                        .getManager(EventInterProcessSync::class.java)
                        .registerSender(UserFavSongManager::class.java, updateEventIPCSender, EVENT_USER_FAV_SONG_WRITE_CHANGED)
        )

        // Login tracking runs only in the main process, because isDBAvailableForMainProcess and
        // lastUin only affect the main-process read path.
        if (DoubanFMContext.get().processInfo.isMainProcess()) {
            disposable.add(BaseContext.get().getManager(UserManager::class.java).source.subscribe(Consumer<LoginStatus> {
                L.info(TAG, "[loginStateChanged] $it")

                // Captured before the reset, so the logout cleanup still knows whose rows to
                // delete.
                val removeUin = lastUin

                // Any login change marks the table as not filled, so reads in this process use the
                // network until the next updateLocal.
                isDBAvailableForMainProcess = false
                lastUin = null

                // Status NULL deletes the previous user's rows on the background scheduler. If
                // removeUin is null, nothing is deleted. Any other status starts a new fetch,
                // whose success or failure is only logged.
                if (it == LoginStatus.NULL) {
                    SchedulerProvider.background().scheduleDirect(Runnable {
                        removeUin?.let { uin ->
                            val lastSongIds = songRelateDao.querySongKeys(uin, SONG_RELATE_FAV_ID, SongRelateType.FAVOR_SONG,
                                    intArrayOf(0), ModifyStatus.MODIFY_STATUS_NULL.ordinal)

                            L.info(TAG, "[loginStateChanged] remove fav songs for $uin, count: ${lastSongIds.size}")
                            // Deletes exactly the keys read just before, using the same filter
                            // that updateLocal and fetchFromDB use.
                            songRelateDao.deleteRelations(uin, SONG_RELATE_FAV_ID, SongRelateType.FAVOR_SONG, lastSongIds)
                        }
                    })
                } else {
                    // The subscription is kept in disposable so onDestroy can stop a fetch that is
                    // still in flight.
                    disposable.add(fetchFromNet().observeOn(SchedulerProvider.background()).subscribe(object : Consumer<List<SongInfo>> {
                        override fun accept(t: List<SongInfo>) {
                            L.info(TAG, "[loginStateChanged] fetchFromNet success")
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable) {
                            L.error(TAG, "[loginStateChanged] fetchFromNet", t)
                        }
                    }))
                }
            }))
        }
    }

    override fun onDestroy(runtimeContext: RuntimeContext) {
        // clear disposes every held subscription but leaves the composite usable for a later
        // onCreate.
        disposable.clear()
    }

    /**
     * operation is the code sent as "op" by BatchSetFavRequest.
     */
    enum class Operation(val operation: Int, val apiName: String) {
        ADD(1, "ADD"),
        REMOVE(2, "DELETE");

        companion object {
            fun fromOperation(i: Int) : Operation {
                // Unknown codes fall back to ADD: fromOperation(2) gives REMOVE, and
                // fromOperation(3) gives ADD.
                return values().firstOrNull { it.operation == i } ?: Operation.ADD
            }
        }
    }

}
