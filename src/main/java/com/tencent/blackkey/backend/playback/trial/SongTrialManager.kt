/*
 * Tracks per-song trial quotas for songs whose URI marks them as trial songs, deciding whether
 * playback may go ahead and keeping local counts in step with a server. Playback calls syncBlock
 * or asyncBlock, which read trial data from the local status database (asyncBlock refreshes it
 * over the network first) and throw a SourceBlockedException when the song has no data, no active
 * trial or no login; handleException then publishes an exceed event. addQuota refunds one unit
 * locally, queues a consume event in a second database and calls flushEvents, which sends queued
 * events to the server, stores the quotas it returns and deletes the sent events. Network
 * reconnects and login changes in the play process also trigger a flush. onCreate wires the two
 * event subjects across processes: the play process sends and the main process re-emits.
 */
package com.tencent.blackkey.backend.playback.trial

import android.net.Uri
import com.google.gson.JsonObject
import com.tencent.blackkey.apn.ApnManager
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.config.MediaType
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.backend.frameworks.media.uri.MediaUriKey
import com.tencent.blackkey.backend.frameworks.network.NetErrorHook
import com.tencent.blackkey.backend.frameworks.network.NetworkError
import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.songinfo.SongInfoConfig
import com.tencent.blackkey.backend.frameworks.songinfo.SongQuery
import com.tencent.blackkey.backend.frameworks.streaming.audio.StreamingSong
import com.tencent.blackkey.backend.playback.trial.data.SongTrialCommonResp
import com.tencent.blackkey.backend.playback.trial.data.SongTrialConsumeEvent
import com.tencent.blackkey.backend.playback.trial.data.SongTrialConsumeEventDatabase
import com.tencent.blackkey.backend.playback.trial.data.SongTrialData
import com.tencent.blackkey.backend.playback.trial.data.SongTrialDatabase
import com.tencent.blackkey.backend.usecases.event.EventInterProcessSync
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.JsonRequestParams
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.media.player.PlayArgs
import com.tencent.blackkey.utils.AsyncRunner
import com.tencent.blackkey.utils.JsonUtils
import com.tencent.blackkey.utils.RxSubscribeHelper
import com.tencent.blackkey.utils.SchedulerProvider
import com.tencent.blackkey.utils.SongIdConverter
import com.tencent.component.song.SongId
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongType
import com.tencent.component.song.remote.gson.SongEntity
import com.tencent.qqmusic.module.network.apn.NetworkStateListener
import com.tencent.qqmusic.mediaplayer.upstream.SourceBlockedException
import com.tencent.qqmusiccommon.cgi.request.JsonRequest
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback
import com.tencent.qqmusicplayerprocess.network.MusicRequest
import com.tencent.qqmusicplayerprocess.network.MusicRequestSender
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * Both databases are created in onCreate, so every method that touches statusDB or eventDB needs
 * onCreate to have run first, or the lateinit access throws.
 */
class SongTrialManager : IManager {
    companion object {
        const val TAG = "SongTrialManager"
        /**
         * Matched by substring against the hostSongInfoExtra query parameter of a media URI; any
         * URI whose value contains it counts as a trial song.
         */
        const val URI_HOST_SONG_INFO_EXTRA_MOO_TRIAL = "moo_trial_v1"

        const val EVENT_TRIAL_CONSUME = "EVENT_TRIAL_CONSUME"
        const val EVENT_TRIAL_EXCEED = "EVENT_TRIAL_EXCEED"
    }

    private lateinit var context: RuntimeContext

    private lateinit var statusDB: SongTrialDatabase
    private lateinit var eventDB: SongTrialConsumeEventDatabase

    private val disposable = CompositeDisposable()

    /**
     * BehaviorSubjects replay their latest value, so a subscriber that joins late still gets the
     * most recent consume or exceed event.
     */
    val trialConsumeEventSource: BehaviorSubject<SongTrialData> = BehaviorSubject.create()
    val trialExceedEventSource: BehaviorSubject<SongTrialQuotaExceedEvent> = BehaviorSubject.create()

    /**
     * Last uin seen from the login stream; null until the first emission, which is how onCreate
     * tells a first login from a later change.
     */
    private var lastUin: String? = null
    /**
     * Guards flushEvents against overlapping flushes; it is set on the io thread inside the chain
     * and cleared when the chain completes, including after a failure.
     */
    private var isFlushing = false
    /**
     * Starts as true and is overwritten in onCreate from ApnManager, then kept current by
     * networkObserver.
     */
    private var isConnected = true

    private val networkObserver = object : NetworkStateListener {
        override fun onConnectMobile() {
            onNetworkReconnected()
        }

        override fun onConnectWiFi() {
            onNetworkReconnected()
        }

        override fun onDisconnect() {
            isConnected = false
        }

        // Mobile and Wi-Fi reconnects share this path; only the play process flushes, because
        // consume events are queued there.
        private fun onNetworkReconnected() {
            isConnected = true
            if (DoubanFMContext.get().processInfo.isPlayProcess) {
                L.i(TAG, "[onConnect] flush. ")
                flushEvents()
            }
        }
    }

    /**
     * Offline this always answers false, so a trial song is not sent to a remote source that
     * cannot be reached.
     */
    fun shouldForceUseRemoteSource(song: SongInfo): Boolean {
        if (!isConnected) return false
        return SongIdConverter.isMooOst(song)
    }

    /**
     * Returns true when playback may go ahead and throws when it must be blocked. Non-trial URIs
     * always pass. When forceBlock is true and the device is online it returns false without
     * checking, leaving the decision to the network-backed asyncBlock; otherwise only the local
     * database is consulted.
     */
    fun syncBlock(uri: Uri, playMediaInfo: PlayArgs, orderedSongInfo: StreamingSong, forceBlock: Boolean = true): Boolean {
        if (!isMOOTrialSong(uri)) {
            return true
        }

        // 当要求强制阻止时并且联网中，提前返回 false 来跳过同步 block 的检查
        if (forceBlock && isConnected) {
            return false
        }

        // The song key combines id and type, so the same numeric id with a different type is a
        // different row.
        val songKey = SongInfo.makeSongKey(
            playMediaInfo.songId,
            SongType.fromValue(playMediaInfo.songType)
        )
        // The query may return rows for other keys, so the exact match is picked out; no row gives
        // null, which doBlockForTrialSong treats as a failed permission check.
        val songData = queryFromDB(listOf(songKey)).find {
            it.songKey == songKey
        }
        val result = doBlockForTrialSong(songKey, songData)
        if (result != null) {
            throw result
        }
        return true
    }

    /**
     * Same contract as syncBlock, but it refreshes trial data from the network first. blockingGet
     * holds the calling thread until the database reads and the song-info request finish, and a
     * failure in that chain is thrown from here.
     */
    fun asyncBlock(uri: Uri, playMediaInfo: PlayArgs, orderedSongInfo: StreamingSong): Boolean {
        if (!isMOOTrialSong(uri)) {
            return true
        }

        val songKey = SongInfo.makeSongKey(
            playMediaInfo.songId,
            SongType.fromValue(playMediaInfo.songType)
        )
        val songData: SongTrialData? = queryFromNet(listOf(songKey)).blockingGet().find {
            it.songKey == songKey
        }
        val result = doBlockForTrialSong(songKey, songData)
        if (result != null) {
            throw result
        }
        return true
    }

    /**
     * Returns the exception to throw, or null to allow playback. The checks run in a fixed order:
     * missing data, then an inactive trial, then no login, so the first failing one supplies the
     * message. For example, a logged-out user with an inactive trial gets the no-permission
     * message, not the login one.
     */
    private fun doBlockForTrialSong(songKey: Long, songData: SongTrialData?): Throwable? {
        val isLogin = BaseContext.get().getManager(UserManager::class.java).isLogin()
        val actionMsg = if (songData == null) {
            "试听歌曲播放失败: 检查权限失败"
        } else if (!songData.isTrialActive()) {
            "试听歌曲播放失败: 暂无播放权限"
        } else if (!isLogin) {
            "试听歌曲播放失败: 未登录"
        } else {
            null
        }
        val result = if (!actionMsg.isNullOrEmpty()) {
            // When the device is offline, a hint to check the connection is appended to whichever
            // message was chosen.
            val msg = if (!ApnManager.isNetworkAvailable()) {
                "$actionMsg，请检查网络连接后重试"
            } else {
                actionMsg
            }
            // The action carries the key, the possibly null data and the final message, so
            // handleException can use them later.
            SourceBlockedException(-1, msg, SongTrialBlockAction(songKey, songData, msg))
        } else {
            null
        }
        when {
            // Blocks are logged as errors; an allowed song with data logs its current and original
            // quota together with its pay status.
            result != null -> L.e(TAG, "[doBlock] BLOCK! songKey: $songKey", result)
            songData != null -> L.i(TAG, "[doBlock] ahead. songKey: $songKey, quota: ${songData.currentTrialQuota}/${songData.originalTrialQuota}, payStatus: ${songData.payStatus}")
            else -> {
            }
        }
        return result
    }

    /**
     * 发出额度用尽事件；当播放列表中全是试听歌曲且均无播放权限时返回 true。
     */
    fun handleException(action: SongTrialBlockAction): Boolean {
        // Looks for any entry in the current playlist whose URI is not a trial URI; finding one
        // means the user still has something playable.
        val nonTrialSong = BaseContext.get().getManager(IAudioMediaPlayManager::class.java)
            .getPlayList()
            .firstOrNull {
                !isMOOTrialSong(it.uri)
            }
        // True only when every playlist entry is a trial song and no stored row for them has an
        // active trial. If the query finds no rows, find returns null and the result is also true.
        // Any exception during the lookup gives false.
        val betterToKeep = if (nonTrialSong == null) {
            val currentPlayList = BaseContext.get().getManager(IAudioMediaPlayManager::class.java).getPlayList()
            // Entries that SongIdConverter cannot map to an id are dropped instead of failing the
            // lookup.
            val songKeys = currentPlayList.mapNotNull { SongIdConverter.fromPlayMediaInfo(it)?.let { id -> SongIdConverter.toSongKey(id) } }
            kotlin.runCatching {
                val songDataList = statusDB.songTrialDataDao.query(songKeys)
                songDataList.find {
                    it.isTrialActive()
                } == null
            }.getOrElse { false }
        } else {
            false
        }
        // The exceed event is published only when the action has trial data; the return value is
        // computed either way.
        action.data?.let {
            trialExceedEventSource.onNext(
                SongTrialQuotaExceedEvent(it, betterToKeep)
            )
        }
        return betterToKeep
    }

    /**
     * Any exception while reading the URI, such as on a URI that cannot carry query parameters, is
     * treated as not a trial song.
     */
    private fun isMOOTrialSong(uri: Uri): Boolean {
        return kotlin.runCatching {
            uri.getQueryParameter(MediaUriKey.hostSongInfoExtra.name)?.contains(URI_HOST_SONG_INFO_EXTRA_MOO_TRIAL) == true
        }.getOrDefault(false)
    }

    fun queryFromDB(songKeys: List<Long>): List<SongTrialData> = statusDB.songTrialDataDao.query(songKeys)

    /**
     * Songs whose stored payStatus is above zero are skipped; the rest are passed to the song-info
     * query, and the final result is read again from the database for every requested key, skipped
     * ones included. The entities emitted by the song-info query are discarded.
     */
    fun queryFromNet(songKeys: List<Long>): Single<List<SongTrialData>> {
        val skip = hashSetOf<Long>()
        val needQuery = hashSetOf<Long>()
        // Single.just followed by observeOn moves the database reads onto the io scheduler.
        return Single.just(0)
                .observeOn(Schedulers.io())
                .map {
                    queryFromDB(songKeys).forEach { songData ->
                        if (songData.payStatus > 0) {
                            skip += songData.songKey
                        }
                    }
                    // The mapper below receives this same needQuery set when the chain is
                    // assembled; it is still empty then and is filled here before the mapper's
                    // apply runs, so the order matters.
                    needQuery += songKeys.filter { it !in skip }
                    L.i(TAG, "[queryFromNet] skip: ${skip.size}, needQuery: ${needQuery.size}")
                }
                .flatMap(SongInfoQueryMapper(needQuery))
                .map {
                    queryFromDB(songKeys).also {
                        L.i(TAG, "[queryFromNet] return: ${it.size}")
                    }
                }
    }

    @Deprecated(message = "")
    private fun updateNewestCount(songKeys: List<Long>, type: MediaType = MediaType.SONG): Single<Int> {
        val uin = BaseContext.get().getManager(UserManager::class.java).uin()
        val bizIds = ArrayList<Long>()
        for (songKey in songKeys) {
            val id = SongIdConverter.fromSongKey(songKey)
            if (id.type == SongType.NORMAL) {
                bizIds.add(id.id)
            }
        }
        // The dotted path is split so that the last part becomes the method and the rest the
        // module, for example module fm.mooMusician.mooTrialServer with method MapNewestCount.
        val path = "fm.mooMusician.mooTrialServer.MapNewestCount".split(".")
        val method = path.last()
        val module = path.dropLast(1).joinToString(".")
        val params = JsonRequestParams.Json.ObjectBuilder().build {
            addParam("bizType", type.id)
            addParam("bizIDs", array(*bizIds.toTypedArray()))
        }
        val requestArgs = (if (params == null) {
            MusicRequestFactory.create(module, method)
        } else {
            MusicRequestFactory.create(module, method, JsonRequest.fromParams(params))
        }).buildRequest()
        return Single.create(NewestCountSingle(requestArgs))
                .doOnError {
                    NetErrorHook.onNetError(it)
                }
                .map { storeByCommonResp(it, uin, type) }
                .onErrorResumeNext(Function<Throwable, SingleSource<Int>> {
                    L.e(TAG, "[updateNewestCount] fail. ", it)
                    Single.just(-1)
                })
    }

    /**
     * Reads resp.data as a map from a cgi key to a quota and writes each valid pair for the given
     * uin with one shared timestamp. It returns how many rows were written; entries with a key
     * that cannot be parsed or a quota that is missing or negative are skipped. A null data or any
     * type other than SONG gives 0.
     */
    private fun storeByCommonResp(resp: SongTrialCommonResp, uin: String, type: MediaType = MediaType.SONG): Int {
        val triggeredTime = System.currentTimeMillis()
        return when (type) {
            MediaType.SONG -> resp.data?.let { root ->
                root.keySet().count { cgiSongKey ->
                    val songKey = cgiSongKey?.toCgiSongKey()
                    // -1 is the fallback when the value is absent or not an int, which the check
                    // below rejects.
                    val quota = JsonUtils.getInt(root, cgiSongKey, -1)
                    if (songKey == null || quota < 0) {
                        return@count false
                    }
                    statusDB.songTrialDataDao.updateQuota(songKey, uin, quota, triggeredTime)
                    L.i(TAG, "[storeByCommonResp] key: $cgiSongKey, quota: $quota")
                    true
                }
            } ?: 0
            else -> 0
        }
    }

    /**
     * Parses the type_id form written by toCgiString, for example 1_123 gives type 1 and id 123,
     * turned into a song key. Anything without exactly one underscore, or with parts that are not
     * numbers, gives null.
     */
    private fun String?.toCgiSongKey(): Long? {
        return this?.split("_")?.let {
            if (it.size != 2) {
                return@let null
            }
            val type = it[0].toIntOrNull()
            val songId = it[1].toLongOrNull()
            if (type != null && songId != null) SongInfo.makeSongKey(songId, SongType.fromValue(type)) else null
        }
    }

    /**
     * Inverse of toCgiSongKey: the song key is split into type and id and joined with an
     * underscore.
     */
    private fun Long.toCgiString(): String {
        return SongIdConverter.fromSongKey(this).let { "${it.type.value}_${it.id}" }
    }

    /**
     * The uin default is read when the call is made, so callers that pass nothing act on the
     * current login.
     */
    fun markHasBought(songKeys: List<Long>, uin: String = BaseContext.get().getManager(UserManager::class.java).uin()) {
        statusDB.songTrialDataDao.markBought(songKeys, uin, System.currentTimeMillis())
    }

    fun removeQuota(songId: List<SongId>, uin: String = BaseContext.get().getManager(UserManager::class.java).uin()) {
        statusDB.songTrialDataDao.removeQuota(songId.map { SongIdConverter.toSongKey(it) }, uin)
    }

    /**
     * Non-trial URIs are ignored. The work runs through AsyncRunner: with an empty uin nothing is
     * changed. Otherwise the local quota is refunded first; only when the database returns updated
     * data is the change published, the event queued for the server and a flush started.
     */
    fun addQuota(songId: SongId, uri: Uri) {
        if (!isMOOTrialSong(uri)) {
            return
        }
        AsyncRunner.post {
            val uin = BaseContext.get().getManager(UserManager::class.java).uin()
            if (uin.isEmpty()) {
                L.w(TAG, "[flushEvents] illegal uin. ")
                return@post
            }
            val songKey = SongIdConverter.toSongKey(songId)
            val event = SongTrialConsumeEvent(songKey, uin)
            val quota = statusDB.refundTrialQuota(event)
            if (quota != null) {
                L.i(TAG, "[addQuota] ADD QUOTA. songId: ${songId.toString()}, updated quota: $quota")
                trialConsumeEventSource.onNext(quota)
                // The event is queued after the local refund so that the next flush reports it to
                // the server, which answers with authoritative quotas.
                eventDB.consumeEventDao.insert(event)
                flushEvents()
            }
        }
    }

    fun safeUpdateBulk(data: List<SongTrialData>) {
        statusDB.songTrialDataDao.updateBulk(data)
    }

    fun clear() {
        statusDB.songTrialDataDao.deleteAll()
    }

    /**
     * Creates both databases before anything can query them, then subscribes to login changes,
     * starts network tracking and sets up cross-process event delivery depending on which process
     * this is.
     */
    override fun onCreate(context: RuntimeContext) {
        this.context = context
        statusDB = SongTrialDatabase.create(context.rootContext)
        eventDB = SongTrialConsumeEventDatabase.create(context.rootContext)
        disposable.add(
            RxSubscribeHelper.subscribe(
                BaseContext.get().getManager(UserManager::class.java).sourceSticky.observeOn(
                    SchedulerProvider.background()
                )
            ) {
                val uin = BaseContext.get().getManager(UserManager::class.java).uin()
                if (DoubanFMContext.get().processInfo.isPlayProcess) {
                    // A first emission always flushes in the play process; later ones flush only
                    // when the uin changes to a non-empty value, so a logout does not trigger a
                    // flush.
                    val lastUin = lastUin
                    if (lastUin == null) {
                        L.i(TAG, "[onCreate] first login, flush. uin: $uin")
                        flushEvents(uin)
                    } else if (uin != lastUin && uin.isNotEmpty()) {
                        L.i(TAG, "[onCreate] login changed, flush. uin: $uin")
                        flushEvents(uin)
                    }
                }
                // Updated in every process and for every emission, including empty uins, so the
                // next comparison is against the latest value.
                lastUin = uin
            }
        )

        // Reads the current state before registering, because the listener only reports later
        // changes.
        isConnected = ApnManager.isNetworkAvailable()
        ApnManager.register(networkObserver)

        // The main process turns events from the play process back into local subject emissions;
        // the play process forwards its own subjects. Any other process does neither.
        if (context.processInfo.isMainProcess) {
            val consumer = BaseContext.get().getManager(EventInterProcessSync::class.java)
                .registerHandlerDisposable(SongTrialManager::class.java) { event, type, _ ->
                    if (type == EVENT_TRIAL_CONSUME && event is SongTrialData) {
                        L.i(TAG, "[onEvent] EVENT_TRIAL_CONSUME from play process")
                        trialConsumeEventSource.onNext(event)
                    } else if (type == EVENT_TRIAL_EXCEED && event is SongTrialQuotaExceedEvent) {
                        L.i(TAG, "[onEvent] EVENT_TRIAL_EXCEED from play process")
                        trialExceedEventSource.onNext(event)
                    }
                }
            disposable.addAll(consumer)
        } else if (context.processInfo.isPlayProcess) {
            disposable.addAll(
                BaseContext.get().getManager(EventInterProcessSync::class.java).registerSender(SongTrialManager::class.java, trialConsumeEventSource, EVENT_TRIAL_CONSUME),
                BaseContext.get().getManager(EventInterProcessSync::class.java).registerSender(SongTrialManager::class.java, trialExceedEventSource, EVENT_TRIAL_EXCEED)
            )
        }
    }

    /**
     * Disposing the composite also drops the cross-process handlers and senders added in onCreate.
     */
    override fun onDestroy(context: RuntimeContext) {
        disposable.dispose()
        ApnManager.unRegister(networkObserver)
    }

    /**
     * Sends every queued consume event for the uin to the server in one request, stores the quotas
     * it returns and deletes the sent events. Skipped when a flush is already running or the uin
     * is empty. With no events queued, an empty response is used and no request is made.
     */
    private fun flushEvents(uin: String = BaseContext.get().getManager(UserManager::class.java).uin()) {
        if (isFlushing) {
            L.i(TAG, "[flushEvents] no need to flush. uin: $uin")
            return
        }
        if (uin.isEmpty()) {
            L.w(TAG, "[flushEvents] illegal uin. ")
            return
        }

        // Captured by the later steps so that exactly the rows that were sent are deleted.
        var events = listOf<SongTrialConsumeEvent>()
        Single.just(0)
                .observeOn(Schedulers.io())
                .map {
                    isFlushing = true
                    events = eventDB.consumeEventDao.getByUin(uin)
                    events
                }
                .flatMap {
                    if (events.isEmpty()) {
                        Single.just(SongTrialCommonResp())
                    } else {
                        val timeAndBizIdMap = JsonObject()
                        for (event in events) {
                            // Each event becomes a property keyed by its timestamp string with a
                            // type_id value; Gson replaces a property with the same name, so two
                            // events sharing a timestamp produce only one entry.
                            timeAndBizIdMap.addProperty(event.timestamp.toString(), event.songKey.toCgiString())
                        }
                        val path = "fm.mooMusician.mooTrialServer.Incr".split(".")
                        val method = path.last()
                        val module = path.dropLast(1).joinToString(".")
                        val params = JsonRequestParams.Json.ObjectBuilder().build {
                            addParam("bizType", MediaType.SONG.id)
                            addParam("timeAndBizIDMap", timeAndBizIdMap)
                        }
                        val requestArgs = (if (params == null) {
                            MusicRequestFactory.create(module, method)
                        } else {
                            MusicRequestFactory.create(module, method, JsonRequest.fromParams(params))
                        }).buildRequest()
                        Single.create(FlushSingle(requestArgs)).doOnError {
                            NetErrorHook.onNetError(it)
                        }
                    }
                }
                .map {
                    L.i(TAG, "[flushEvents] flush successfully. uin: $uin, events: ${events.size}")
                    storeByCommonResp(it, uin)
                    // Deletion happens only after a successful response, so on failure the events
                    // stay queued for the next flush.
                    eventDB.consumeEventDao.delete(events)
                    events.size
                }
                .onErrorResumeNext(Function<Throwable, SingleSource<Int>> {
                    L.e(TAG, "[flushEvents] flush fail. uin: $uin, ", it)
                    Single.just(-1)
                })
                .doOnSuccess {
                    isFlushing = false
                }
                .subscribe()
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    /**
     * Converts the collected song keys into id and type queries and asks SongInfoConfig for them;
     * with nothing to query it returns an empty list without calling it.
     */
    private class SongInfoQueryMapper(
        private val needQuery: HashSet<Long>
    ) : Function<Unit, Single<List<SongEntity>>> {
        override fun apply(t: Unit): Single<List<SongEntity>> {
            val convertedNeedQuery = needQuery.mapTo(arrayListOf<SongQuery>()) { songKey: Long ->
                SongIdConverter.fromSongKey(songKey).let { SongQuery(it.id, it.type) }
            }
            return if (convertedNeedQuery.isNotEmpty()) {
                DoubanFMContext.get().getConfig(SongInfoConfig::class.java).querySong(convertedNeedQuery)
            } else {
                Single.just(listOf())
            }
        }
    }

    /**
     * Maps the request result onto the emitter: a success emits the response, a network error code
     * becomes NetworkError, and any other code becomes a CgiResponse carrying that code.
     */
    private class NewestCountResponseCallback(private val emitter: SingleEmitter<SongTrialCommonResp>, clazz: Class<*>?) : ResponseCallback<SongTrialCommonResp>(clazz) {
        override fun onSuccess(resp: SongTrialCommonResp?) {
            emitter.onSuccess(resp!!)
        }

        override fun onError(code: Int) {
            if (NetworkCodes.isNetworkError(code)) {
                emitter.onError(NetworkError())
            } else {
                emitter.onError(CgiResponse(null, code))
            }
        }
    }

    /**
     * Sends the request when subscribed and cancels it on dispose; the id stays -1 until send
     * returns, and cancel is skipped in that case.
     */
    private class NewestCountSingle(private val request: MusicRequest) : SingleOnSubscribe<SongTrialCommonResp> {
        private var requestId: Int = -1

        override fun subscribe(emitter: SingleEmitter<SongTrialCommonResp>) {
            emitter.setCancellable {
                if (requestId != -1) {
                    MusicRequestSender.cancel(requestId)
                }
            }
            requestId = MusicRequestFactory.send(
                request,
                NewestCountResponseCallback(
                    emitter,
                    SongTrialCommonResp::class.java
                )
            )
        }
    }

    /**
     * Same mapping as NewestCountResponseCallback, used for the flush request.
     */
    private class FlushResponseCallback(private val emitter: SingleEmitter<SongTrialCommonResp>, clazz: Class<*>?) : ResponseCallback<SongTrialCommonResp>(clazz) {
        override fun onSuccess(resp: SongTrialCommonResp?) {
            emitter.onSuccess(resp!!)
        }

        override fun onError(code: Int) {
            if (NetworkCodes.isNetworkError(code)) {
                emitter.onError(NetworkError())
            } else {
                emitter.onError(CgiResponse(null, code))
            }
        }
    }

    /**
     * Wraps the flush request in a Single: subscribing sends it, and disposing cancels it once an
     * id has been assigned.
     */
    private class FlushSingle(private val request: MusicRequest) : SingleOnSubscribe<SongTrialCommonResp> {
        private var requestId: Int = -1

        override fun subscribe(emitter: SingleEmitter<SongTrialCommonResp>) {
            emitter.setCancellable {
                if (requestId != -1) {
                    MusicRequestSender.cancel(requestId)
                }
            }
            requestId = MusicRequestFactory.send(
                request,
                FlushResponseCallback(
                    emitter,
                    SongTrialCommonResp::class.java
                )
            )
        }
    }
}
