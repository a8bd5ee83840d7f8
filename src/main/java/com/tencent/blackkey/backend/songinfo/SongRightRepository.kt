/*
 * Keeps a persisted set of song keys whose rights count as confirmed, tied to the user-with-VIP
 * flag string in effect when they were recorded, and turns SongIds into SongInfo through several
 * sources. The key set lives in a TreeSet guarded by one ReentrantLock. append, expire and
 * checkShouldExpireAll change it under that lock and then call save, which writes a Parcel file on
 * a serial runner and emits an update event. onCreate shares that event across processes so that
 * each receiving process reloads the file through load. songs first works out which ids are
 * unavailable through query, unless told to skip or force, then songsFromRepo tries memory,
 * database, forced sync and a remote query in turn, and returns results in input order.
 */
package com.tencent.blackkey.backend.songinfo

import android.database.sqlite.SQLiteException
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import com.tencent.blackkey.backend.adapters.ipc.annotations.MainProcess
import com.tencent.blackkey.backend.adapters.ipc.annotations.MultipleProcess
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.frameworks.local.LocalSongManager
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.frameworks.songinfo.SongInfoConfig
import com.tencent.blackkey.backend.frameworks.songinfo.SongInfoRepository
import com.tencent.blackkey.backend.frameworks.songinfo.SongQuery
import com.tencent.blackkey.backend.usecases.event.EventInterProcessSync
import com.tencent.blackkey.backend.user.MOOUserManagerHost
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.utils.AsyncRunner
import com.tencent.blackkey.utils.MainThreadGuard
import com.tencent.blackkey.utils.SongIdConverter
import com.tencent.component.song.SongCache
import com.tencent.component.song.SongId
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongDefinitions
import com.tencent.component.song.remote.gson.SongEntity
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.parcel.Parcelize
import java.io.File
import java.util.TreeSet
import java.util.concurrent.Callable
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Lifecycle-managed: until the first load started in onCreate completes, rightKeys is empty, so
 * query can only vouch for non-formal ids or songs found locally.
 */
class SongRightRepository : IManager {
    companion object {
        const val TAG = "SongRightRepo"
        /**
         * The same name is used to register the sender and to filter incoming events in the
         * handler, so both ends must keep it identical.
         */
        const val EVENT_SONG_RIGHT_UPDATE = "EVENT_SONG_RIGHT_UPDATE"
    }

    /**
     * Lazily fetched; supplies the song database used by queryFromDB and the remote querySong used
     * by songsFromRepo.
     */
    private val config: SongInfoConfig by lazy {
        DoubanFMContext.get().getConfig(SongInfoConfig::class.java)
    }

    private val file: File by lazy {
        // File layout, shared by save and load: the uin flag string, then the key count as an int,
        // then that many longs.
        File(DoubanFMContext.get().rootContext.filesDir, "song_right_v2")
    }

    /**
     * Holds SongId.key values with confirmed rights; every access in this class happens while
     * holding lock.
     */
    private val rightKeys = TreeSet<Long>()
    /**
     * Persisted with the keys; when checkShouldExpireAll sees a different value from the user
     * manager, all keys are dropped.
     */
    private var lastUinWithVipFlag = ""
    private val lock = ReentrantLock()

    /**
     * Collects every subscription made in onCreate so that onDestroy can release them together.
     */
    private val disposable = CompositeDisposable()

    /**
     * Keyed by SongIdConverter.songInfoKey; null until first built, then rebuilt from
     * LocalSongManager whenever its song list emits. It is not guarded by lock.
     */
    private var localSongInfoMap: Map<String, SongInfo>? = null

    /**
     * save pushes on this subject, and onCreate registers it as the inter-process sender.
     */
    private val source = PublishSubject.create<SongRightUpdateEvent>()

    /**
     * Runs later on AsyncRunner, so the collection is read after the caller returns. Names are
     * split by canPlay, and each group is flushed once its count passes 100, so a log line holds
     * up to 101 names.
     */
    private fun debugPrintSongSwitch(tag: String, songInfo: Collection<SongInfo>) {
        AsyncRunner.post {
            val builderYes = StringBuilder()
            val builderNo = StringBuilder()
            var countYes = 0
            var countNo = 0
            songInfo.forEach { info ->
                if (SongIdConverter.canPlay(info)) {
                    builderYes.append(info.name()).append(' ')
                    countYes++
                    if (countYes > 100) {
                        L.d(TAG, "[debugPrintSongSwitch@$tag] canPlay: $builderYes")
                        builderYes.setLength(0)
                        countYes = 0
                    }
                } else {
                    builderNo.append(info.name()).append(' ')
                    countNo++
                    if (countNo > 100) {
                        L.d(TAG, "[debugPrintSongSwitch@$tag] cannotPlay: $builderNo")
                        builderNo.setLength(0)
                        countNo = 0
                    }
                }
            }
            if (countYes > 0) {
                L.d(TAG, "[debugPrintSongSwitch@$tag] canPlay: $builderYes")
            }
            if (countNo > 0) {
                L.d(TAG, "[debugPrintSongSwitch@$tag] cannotPlay: $builderNo")
            }
        }
    }

    // 从文件载入数据
    private fun load(): Single<Boolean> {
        // Runs on the io scheduler. A missing file resets memory to an empty key set and an empty
        // uin flag, and parse errors are only logged. The Single emits true whenever the callable
        // returns.
        return Single.fromCallable(Callable {
            var lastUin = ""
            var rightKeys: LongArray? = null
            if (file.exists() && file.isFile) {
                val bytes = file.readBytes()
                try {
                    val parcel = Parcel.obtain()
                    parcel.unmarshall(bytes, 0, bytes.size)
                    // unmarshall leaves the read position at the end, so it must be rewound before
                    // reading.
                    parcel.setDataPosition(0)
                    lastUin = parcel.readString() ?: lastUin
                    // The stored count sizes the array, because Parcel.readLongArray needs the
                    // destination length to match the written length.
                    val keys = LongArray(parcel.readInt())
                    rightKeys = keys
                    parcel.readLongArray(keys)
                    parcel.recycle()
                } catch (e: Throwable) {
                    L.i(TAG, "[load]", e)
                }
            }
            // Replaces the in-memory state wholesale under the lock, so a concurrent query sees
            // either the old set or the new one.
            lock.withLock {
                this.lastUinWithVipFlag = lastUin
                this.rightKeys.clear()
                rightKeys?.forEach {
                    this.rightKeys.add(it)
                }
                L.d(TAG, "[load] rightKeys size: ${this.rightKeys.size}, lastUin: ${this.lastUinWithVipFlag}, isMainProcess: ${DoubanFMContext.get().processInfo.isMainProcess()}")
            }
            true
        }).subscribeOn(Schedulers.io())
    }

    // 从APP数据库中载入数据
    private fun queryFromDB(keysArray: LongArray): List<SongInfo> {
        // Batches keys 400 at a time. If any batch throws SQLiteException, the whole input is
        // retried with one query per key, and a second failure is only logged.
        val songInfoList = mutableListOf<SongInfo>()

        try {
            val keys: List<Long> = keysArray.toList()
            // Rounds up. Example: 1000 keys give 3 loops covering 0–400, 400–800 and 800–1000.
            val countOfLoops = if (keys.size % 400 == 0) keys.size / 400 else keys.size / 400 + 1
            repeat(countOfLoops) {
                val subKeys = keys.subList(it * 400, Math.min(keys.size, (it + 1) * 400)).toLongArray()
                val songInfo = config.database().getSongDao().queryByKeys(subKeys)
                songInfoList.addAll(songInfo)

                L.i(TAG, "[queryFromDB] loop $it, input ${subKeys.size}, output ${songInfo.size}")
            }
        } catch (e: SQLiteException) {
            L.i(TAG, "[queryFromDB]", e)
            try {
                keysArray.forEach { key ->
                    config.database().getSongDao().queryByKey(key)?.let { songInfoList.add(it) }
                }
            } catch (e: SQLiteException) {
                L.i(TAG, "[queryFromDB] error when retry: ", e)
            }
        }

        return songInfoList
    }

    // 从APP local song list中获取数据
    private fun queryLocalSongManager(): Map<String, SongInfo>? {
        // Built on first use only; later refreshes come from the observableSongs subscription in
        // onCreate.
        if (localSongInfoMap == null) {
            localSongInfoMap = BaseContext.get().getManager(LocalSongManager::class.java).songs().map { it ->
                SongIdConverter.songInfoKey(it) to it
            }.toMap()
            L.d(TAG, "queryLocalSongManager localSongInfoMap.size = ${localSongInfoMap?.size}")
        }
        return localSongInfoMap
    }

    // 将数据保存到文件
    private fun save() {
        // The snapshot and the write both happen under lock on a serial runner, so saves are
        // written in call order. The write order must match what load reads back.
        AsyncRunner.runSerial {
            lock.withLock {
                val parcel = Parcel.obtain()
                try {
                    parcel.writeString(lastUinWithVipFlag)
                    rightKeys.toLongArray().let {
                        parcel.writeInt(it.size)
                        parcel.writeLongArray(it)
                    }
                    parcel.setDataPosition(0)
                    val bytes = parcel.marshall()
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    file.writeBytes(bytes)
                } catch (e: Throwable) {
                    L.i(TAG, "[save]", e)
                }
                // Placed after the catch, so the Parcel is recycled and the event is sent even
                // when writing failed.
                parcel.recycle()
                L.d(TAG, "[save] rightKeys size: ${rightKeys.size}, lastUin: ${lastUinWithVipFlag}, isMainProcess: ${DoubanFMContext.get().processInfo.isMainProcess()}")
                // Receivers reload the whole file through load; the count is carried only in the
                // event object.
                source.onNext(SongRightUpdateEvent(rightKeys.size))
            }
        }
    }


    // Ret 一定是顺序的
    private fun songsFromRepo(
        songIds: List<SongId>,
        allowPartial: Boolean = true,
        checkHighQuality: Boolean = true,
        checkBasicQuality: Boolean = true,
        // 在检查权限时过期或者没有权限的song
        unavailableSongs: Set<SongId> = emptySet(),
        startTime: Long = SystemClock.uptimeMillis() // debug
    ): Single<List<SongInfo>> {
        // The result follows the order of songIds. Ids that no source resolved are dropped, and a
        // repeated id yields its SongInfo again at each position.
        if (songIds.isEmpty()) {
            return Single.just(listOf())
        }
        // ret holds resolved infos by SongId.key, and working holds distinct ids still unresolved.
        // expired and needSync hold infos found but not yet usable as they are.
        val ret = HashMap<Long, SongInfo>()
        val working = songIds.toHashSet()
        val countOfFullSet = working.size
        val expired = HashSet<SongInfo>()
        val needSync = HashSet<SongInfo>()
        // Maps each converter key back to its requested SongId; when two ids share a key, the
        // later one wins.
        val mapSongIdToKey = songIds.associateBy { SongIdConverter.toKey(it) }

        fun isExpired(id: SongId, songInfo: SongInfo): Boolean {
            // Local songs never expire; any other song expires only if the caller listed its id as
            // unavailable.
            return !SongIdConverter.isLocal(songInfo) && id in unavailableSongs
        }

        // Local songs and calls with both quality checks off never need a sync. Otherwise stale or
        // pending info, or a definition failing an enabled quality check, does.
        fun needSync(id: SongId, songInfo: SongInfo): Boolean {
            if (SongIdConverter.isLocal(songInfo)) {
                return false
            }

            if (!checkHighQuality && !checkBasicQuality) {
                return false
            }

            return when {
                SongIdConverter.isStale(songInfo) -> true
                SongIdConverter.isPending(songInfo) -> true
                checkHighQuality && !SongDefinitions.isHighQuality(songInfo.definition) -> true
                checkBasicQuality && !SongDefinitions.isBasicQuality(songInfo.definition) -> true
                else -> false
            }
        }

        // The body runs synchronously when the Single is subscribed and fills the locals declared
        // above, which the later stages read.
        return MainThreadGuard.ensureNotOnMain(Single.create(SingleOnSubscribe<Boolean> {
            // 优先尝试从内存中加载，然后再尝试从数据库中加载
            working.toList().forEach { id ->
                val songInfoInCache = queryLocalSongManager()?.get(SongIdConverter.toKey(id)).let {
                    // Local songs are looked up in SongCache by their dbKey, and all other songs
                    // by the id's own key.
                    SongCache.instance().find(if (it != null) it.dbKey else id.key)
                }
                // Hits classified as expired or needSync stay in working, so the database is still
                // consulted for them below.
                if (songInfoInCache != null) {
                    when {
                        isExpired(id, songInfoInCache) -> { // 过期，强制同步一次
                            expired.add(songInfoInCache)
                        }
                        needSync(id, songInfoInCache) -> { // 音质达不到要求，同步一次
                            needSync.add(songInfoInCache)
                        }
                        else -> { // 正常，使用
                            ret[id.key] = songInfoInCache
                            working.remove(id)
                        }
                    }
                }
            }
            L.d(TAG, "[songsFromRepo@$startTime] query from memory done (OK: ${ret.size}, Expired: ${expired.size}, NeedSync: ${needSync.size}, Total Distinct: $countOfFullSet, Total: ${songIds.size}), cost: ${SystemClock.uptimeMillis() - startTime}")

            // 从数据库中加载
            if (working.isNotEmpty()) {
                // Uses the same dbKey-or-key choice as the memory lookup, so the database is
                // queried with matching keys.
                val keysArray = working.map {
                    queryLocalSongManager()?.get(SongIdConverter.toKey(it)).let { songInfo ->
                        if (songInfo != null) {
                            songInfo.dbKey
                        } else {
                            it.key
                        }
                    }
                }.toLongArray()
                queryFromDB(keysArray).forEach {
                    // Maps each row back to its requested SongId; rows whose key is not in the map
                    // get a SongId built from the info itself.
                    val id = mapSongIdToKey[SongIdConverter.songInfoKey(it)] ?: SongId(it)
                    when {
                        isExpired(id, it) -> { // 过期，强制同步一次
                            expired.add(it)
                        }
                        needSync(id, it) -> { // 音质达不到要求，同步一次
                            needSync.add(it)
                        }
                        else -> { // 正常，使用
                            ret[id.key] = it
                            working.remove(id)
                        }
                    }
                }
            }
            // Only marks the stage as finished; the results travel in ret, working, expired and
            // needSync.
            it.onSuccess(true)
        }))
                .flatMap { _ ->
                    L.d(TAG, "[songsFromRepo@$startTime] query from DB done (OK: ${ret.size}, Expired: ${expired.size}, NeedSync: ${needSync.size}, Total Distinct: $countOfFullSet, Total: ${songIds.size}), cost: ${SystemClock.uptimeMillis() - startTime}")
                    // 不强制同步版权状态。
                    if (expired.isEmpty()) {
                        Single.just(working.toList())
                    } else {
                        BaseContext.get().getManager(SongInfoRepository::class.java).forceSync(
                                (expired + needSync).toList()
                        ).map { forceSynced ->
                            forceSynced.forEach { songInfo ->
                                val id = SongId(songInfo)
                                ret[id.key] = songInfo
                                working.remove(id)
                                expired.remove(songInfo)
                                needSync.remove(songInfo)
                            }
                            working.toList()
                        }.onErrorReturn { working.toList() }
                    }
                }
                .flatMap { remaining ->
                    L.d(TAG, "[songsFromRepo@$startTime] forceSync done (OK: ${ret.size}, Expired: ${expired.size}, NeedSync: ${needSync.size}, Total Distinct: $countOfFullSet, Total: ${songIds.size}), cost: ${SystemClock.uptimeMillis() - startTime}")
                    // Only formal ids go to the remote query, and its errors become an empty list.
                    // Non-formal ids left unresolved here stay unresolved.
                    remaining.filter { id -> id.type.formal }.let { ids ->
                        ids
                                .map { id -> SongQuery(id.id, id.type) }
                                .takeIf { queries -> queries.isNotEmpty() }
                                ?.let { queries ->
                                    config.querySong(queries).onErrorResumeNext(Single.just(listOf()))
                                }
                                ?: Single.just(listOf())
                    }
                }
                .map { songEntities ->
                    if (songEntities.isNotEmpty()) {
                        // Remote results replace any entry already in ret for the same key.
                        songEntities
                                .map { songEntity -> SongIdConverter.toSongInfo(songEntity) }
                                .forEach { fetched ->
                                    SongId(fetched).let { id ->
                                        ret[id.key] = fetched
                                        working.remove(id)
                                    }
                                }
                    }
                    L.d(TAG, "[songsFromRepo@$startTime] query done (OK: ${ret.size}, Expired: ${expired.size}, NeedSync: ${needSync.size}, Total Distinct: $countOfFullSet, Total: ${songIds.size}), cost: ${SystemClock.uptimeMillis() - startTime}")
                    // needSync entries still present are written last, so a stale or lower-quality
                    // copy takes the place of any remote result for the same key. Expired entries
                    // that were not refreshed are never added to ret.
                    needSync.forEach { songInfo ->
                        SongId(songInfo).let { id ->
                            ret[id.key] = songInfo
                            working.remove(id)
                        }
                    }
                    // working counts distinct ids, so a single unresolved id fails the whole call
                    // when partial results are not allowed.
                    if (!allowPartial && working.isNotEmpty()) {
                        throw RuntimeException("Some songs are lost")
                    }
                    debugPrintSongSwitch("songsFromRepo@$startTime", ret.values)
                    // Ids missing from ret are skipped here, so the list can be shorter than
                    // songIds.
                    songIds.mapNotNull { ret[it.key] }
                }
    }

    /**
     * Only formal ids are recorded, because query treats non-formal ids as available anyway when
     * checkLocal is on. save runs outside the lock because it takes the lock again on its own
     * runner.
     */
    @MultipleProcess
    fun append(keys: List<SongId>) {
        lock.withLock {
            val sizeBefore = rightKeys.size
            keys.filter { it.type.formal }.forEach { rightKeys.add(it.key) }
            L.d(TAG, "[append] rightKeys size: ${sizeBefore} -> ${rightKeys.size}")
        }
        save()
    }

    /**
     * 检查是否需要对user重置
     */
    @MainProcess
    fun checkShouldExpireAll(force: Boolean = false) {
        // save runs even when nothing changed, so every call emits an update event. In the main
        // process it is called on each login status emission.
        L.d(TAG, "[checkShouldExpireAll]")
        val uinWithVip = BaseContext.get().getManager(MOOUserManagerHost::class.java).getUinWithVipFlag()
        lock.withLock {
            if (uinWithVip != lastUinWithVipFlag || force) {
                L.d(TAG, "[checkShouldExpireAll] EXPIRE ALL! last: $lastUinWithVipFlag, current: $uinWithVip")
                rightKeys.clear()
                lastUinWithVipFlag = uinWithVip
            }
        }
        save()
    }

    @MainProcess
    fun expire(vararg keys: SongId) {
        L.d(TAG, "[expire] $keys")
        lock.withLock {
            keys.forEach {
                rightKeys.remove(it.key)
            }
        }
        save()
    }

    /**
     * Sets up inter-process sync first, then the initial load. Only after that load does the main
     * process subscribe to login status, so checkShouldExpireAll compares against the persisted
     * flag and not the empty initial one.
     */
    override fun onCreate(context: RuntimeContext) {
        val isMainProcessRet = DoubanFMContext.get().processInfo.isMainProcess()
        disposable.addAll(
                // Inter-process sync.
                BaseContext.get().getManager(EventInterProcessSync::class.java)
                        .registerSender(SongRightRepository::class.java, source, EVENT_SONG_RIGHT_UPDATE),
                BaseContext.get().getManager(EventInterProcessSync::class.java)
                        .registerHandlerDisposable(
                                SongRightRepository::class.java,
                                { source, event, before ->
                                    if (source is SongRightUpdateEvent && event == EVENT_SONG_RIGHT_UPDATE) {
                                        // Deliveries flagged before are logged and ignored; only
                                        // the other delivery reloads the file.
                                        if (before) {
                                            L.e(TAG, "[onCreate->EventHandler] before == true, skip. isMainProc: $isMainProcessRet")
                                            return@registerHandlerDisposable
                                        }
                                        // This reload subscription is not added to disposable, so
                                        // onDestroy does not cancel it.
                                        load().doOnSuccess {
                                            L.d(TAG, "[onCreate->EventHandler] handle event done. ")
                                        }.subscribe()
                                    }
                                }
                        )
        )
        // In processes other than the main one, the chain ends after the first load.
        disposable.add(load().doOnSuccess { isSucc: Boolean ->
            L.d(TAG, "[onCreate] first load done. isMainProc: $isMainProcessRet")
            if (!isMainProcessRet) {
                return@doOnSuccess
            }

            disposable.add(
                    BaseContext.get().getManager(UserManager::class.java)
                            .sourceSticky
                            .observeOn(Schedulers.io())
                            .subscribe {
                                L.d(TAG, "[onCreate->LoginStatus] $it")
                                checkShouldExpireAll()
                            }
            )
        }.subscribe())

        // 监控本地下载列表变化
        disposable.add(BaseContext.get().getManager(LocalSongManager::class.java).observableSongs().subscribe { lis: List<SongInfo>? ->
            if (lis != null) {
                // Rebuilt from LocalSongManager.songs() rather than from the emitted list; a null
                // emission leaves the map as it was.
                localSongInfoMap = BaseContext.get().getManager(LocalSongManager::class.java).songs().map { it ->
                    SongIdConverter.songInfoKey(it) to it
                }.toMap()
                L.d(TAG, "observableSongs localSongInfoMap.size = ${localSongInfoMap?.size}")
            }
        })
    }

    override fun onDestroy(context: RuntimeContext) {
        // Releases the sender, the handler, the first load, the login and local-song
        // subscriptions.
        disposable.dispose()
    }

    /**
     * The available set is accepted but not stored; callers can read only the unavailable ids.
     */
    class SongQueryResult(
            available: HashSet<SongId>,
            unavailableIds: HashSet<SongId>
    ) {
        // available ids 暂时没有任何用处。
        val unavailable = unavailableIds
    }

    /**
     * Parcelable so the event can cross process boundaries through EventInterProcessSync.
     */
    @Parcelize
    class SongRightUpdateEvent(private val availableCount: Int) : Parcelable

    @MultipleProcess
    fun query(set: Set<SongId>, checkLocal: Boolean = true): SongQueryResult {
        val available = HashSet<SongId>()
        val unavailable = HashSet<SongId>()
        lock.withLock {
            set.forEach { id ->
                when {
                    id.key in rightKeys -> {
                        // 有完全的权限
                        available.add(id)
                    }
                    checkLocal && !id.type.formal -> {
                        // 非官方的版本
                        available.add(id)
                    }
                    checkLocal -> {
                        // 官方版本，但是处于不可用的情况下，先检查下, 本地存了 且不是null 且不是过期
                        if (queryLocalSongManager()?.get(SongIdConverter.toKey(id))?.let { it ->
                                        SongIdConverter.isLocal(it)
                                    } == true) {
                            available.add(id)
                        } else {
                            unavailable.add(id)
                        }
                    }
                    else -> {
                        // 官方版本，但是已经明确不可用的数据
                        unavailable.add(id)
                    }
                }
            }
        }

        L.d(TAG, "[query] result: ${set.size}=${available.size}+${unavailable.size}")

        return SongQueryResult(
                available = available,
                unavailableIds = unavailable
        )
    }

    /**
     * A null list, or one where nothing passes validate, gives an empty Single and leaves the
     * rights untouched. Otherwise the rights are recorded at call time, before the returned save
     * is subscribed.
     */
    fun saveSongInfoGsonIfLegal(entities: List<SongEntity?>?): Single<List<SongInfo>> {
        val fullSongInfo = (entities?.filterNotNull()?.filter { SongIdConverter.validate(it) }?.map { SongIdConverter.toSongInfo(it) }
                ?: ArrayList())
        val keysToAppend = fullSongInfo.map { SongId(it) }

        return when {
            // keysToAppend is built one-to-one from fullSongInfo, so both checks pass or fail
            // together.
            fullSongInfo.isNotEmpty() && keysToAppend.isNotEmpty() -> {
                L.d(TAG, "[saveSongInfoGsonIfLegal] fullSongInfo: ${fullSongInfo.size}")
                debugPrintSongSwitch("saveSongInfoGsonIfLegal", fullSongInfo)
                append(keysToAppend)
                MainThreadGuard.ensureNotOnMain(BaseContext.get().getManager(SongInfoRepository::class.java).save(
                        fullSongInfo,
                        false
                ))
            }
            else -> {
                L.e(TAG, "[saveSongInfoGsonIfLegal] No SongInfo added. ")
                Single.just(ArrayList())
            }
        }
    }

    /**
     * Fails with NullPointerException when the id cannot be resolved, because partial results are
     * allowed and the list can be empty.
     */
    fun song(
            id: SongId,
            skipQuery: Boolean = false,
            forceExpired: Boolean = false,
            checkLocal: Boolean = true,
            checkHighQuality: Boolean = true,
            checkBasicQuality: Boolean = true
    ): Single<SongInfo> {
        return songs(
                songIds = listOf(id),
                allowPartial = true,
                skipQuery = skipQuery,
                forceExpired = forceExpired,
                checkLocal = checkLocal,
                checkHighQuality = checkHighQuality,
                checkBasicQuality = checkBasicQuality
        ).map { list ->
            list.firstOrNull() ?: throw NullPointerException()
        }
    }

    /**
     * 获取 [songIds] 对应的 [SongInfo]
     * 这个方法会对版权信息进行检查并调用相关所需的函数。
     *
     * 这个方法尝试从多个源获取歌曲信息：
     * 1. 内存缓存
     * 2. 数据库
     * 3. 远程歌曲信息仓库
     *
     * @param songIds 要获取的歌曲ID列表
     * @param allowPartial 是否允许返回部分结果（默认为true）,
     *        如果为false，则在任何歌曲无法获取时会抛出异常
     * @param skipQuery 是否跳过版权信息查询，默认为false
     * @param forceExpired 是否强制刷新过期信息，默认为false
     * @param checkLocal 是否检查本地文件，默认为true
     * @param checkHighQuality 是否检查高质量音频，默认为true
     * @param checkBasicQuality 是否检查基本质量音频，默认为true
     * @return 返回一个Single，发出获取到的歌曲信息列表
     */
    fun songs(
            songIds: List<SongId>,
            allowPartial: Boolean = true,
            skipQuery: Boolean = false,
            forceExpired: Boolean = false,
            checkLocal: Boolean = true,
            checkHighQuality: Boolean = true,
            checkBasicQuality: Boolean = true
    ): Single<List<SongInfo>> {
        // 如果歌曲ID列表为空，直接返回空结果
        if (songIds.isEmpty()) {
            // Returns early without touching the lock, the file or any data source.
            return Single.just(listOf())
        }

        // 记录开始时间，用于性能监控
        val start = SystemClock.uptimeMillis()

        // The unavailable set is computed at subscription time. skipQuery takes precedence over
        // forceExpired and yields an empty set, so nothing counts as expired. forceExpired marks
        // every id, so every non-local cache or database hit is forcibly synced.
        return MainThreadGuard.ensureNotOnMain(Single.fromCallable(Callable {
            if (skipQuery) {
                // 如果跳过查询，返回空集合
                setOf<SongId>()
            } else {
                if (forceExpired) {
                    // 如果强制刷新，将所有歌曲ID视为不可用
                    songIds.toSet()
                } else {
                    // 否则查询可用和不可用的歌曲
                    query(songIds.toSet(), checkLocal).unavailable
                }
            }
        })).flatMap { unavailableSongs ->
            L.i(TAG, "[songs] query expired list, size: ${unavailableSongs.size}, cost: ${SystemClock.uptimeMillis() - start}")
            // 根据查询结果获取歌曲信息
            // Ret是顺序的
            songsFromRepo(songIds, allowPartial, checkHighQuality, checkBasicQuality, unavailableSongs, start)
        }
    }
}
