/*
 * Resolves song metadata through three layers: the in-memory SongCache, the SongDatabase from the
 * config, and a remote query through config.querySong, each returned as an RxJava Single with the
 * fallback chosen per call. save merges local file info from injected LocalSongInject providers,
 * writes the songs to the database, and dispatches a SongsChangedEvent grouped by changed column.
 * sync queues songs, and a debounced signal drains that queue on the io scheduler into syncLogic,
 * which fetches entities, attaches them and saves them. onCreate must run before the other
 * members, because it sets the lateinit config, context and event dispatcher.
 */
package com.tencent.blackkey.backend.frameworks.songinfo

import com.tencent.blackkey.backend.frameworks.songinfo.event.SongEventDispatcher
import com.tencent.blackkey.backend.frameworks.songinfo.event.SongEventSource
import com.tencent.blackkey.backend.frameworks.songinfo.event.SongsChangedEvent
import com.tencent.blackkey.common.frameworks.moduler.Export
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.component.song.SongCache
import com.tencent.component.song.SongCacheListeners
import com.tencent.component.song.SongId
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongType
import com.tencent.component.song.persistence.SongDatabase
import com.tencent.component.song.remote.gson.SongEntity
import com.tencent.tme.platform.inject.contracts.ensureInjectProvider
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

@Export(
    config = SongInfoConfig::class,
    injects = [LocalSongInject::class]
)
class SongInfoRepository : IManager {
    companion object {
        var TAG = "SongInfoRepository"
    }

    /**
     * Set in onCreate; reading either one earlier throws UninitializedPropertyAccessException, and
     * songDatabase, save and the fromNet methods all read them.
     */
    private lateinit var config: SongInfoConfig
    private lateinit var context: RuntimeContext

    private lateinit var eventDispatcher: SongEventDispatcher
    private val disposable = CompositeDisposable()
    /**
     * Keys already fetched by a sync or changed in SongCache; sync skips them until a songChanges
     * emission clears the set.
     */
    private val syncSet: HashSet<Long> = HashSet()  // 已请求过的songId
    /**
     * Songs queued by sync for the next debounced batch; every read and write holds this set's own
     * monitor.
     */
    private val syncWaiting: HashSet<SongInfo> = HashSet()
    /**
     * Keys whose network request is in flight, added on subscribe and removed in doFinally, so
     * sync does not queue them a second time.
     */
    private val syncingSet: HashSet<Long> = HashSet()
    private val syncSignal = PublishSubject.create<Unit>()
    override fun onCreate(context: RuntimeContext) {
        this.context = context
        this.config = context.getConfig(SongInfoConfig::class.java)
        eventDispatcher = SongEventDispatcher()
        disposable.add(config.songChanges().observe()
            .subscribe {
                // Any config song change makes every song eligible for sync again.
                syncSet.clear()
            })
        // Calls to sync that fall within one second of each other collapse into one batch: calls
        // at 0 ms and 500 ms, followed by none, drain once at about 1500 ms.
        disposable.add(syncSignal
            .debounce(1000, TimeUnit.MILLISECONDS)
            .observeOn(Schedulers.io())
            .flatMapSingle {
                // The copy and the clear happen under the same lock that sync uses, so songs added
                // meanwhile go into the next batch and are not lost.
                synchronized(syncWaiting) {
                    syncWaiting.toList().also {
                        syncWaiting.clear()
                    }
                }.takeIf { it.isNotEmpty() }?.let {
                    // Errors are logged and turned into an empty list, because an error reaching
                    // flatMapSingle would end the subscription and stop every later sync.
                    syncLogic(it).doOnError(LogErrorConsumer).onErrorReturnItem(emptyList())
                } ?: Single.just(emptyList<SongInfo>())
            }
            .subscribe(NoOpConsumer, LogErrorConsumer)
        )
        SongCacheListeners.register(object : SongCacheListeners.SongChangeListener {
            override fun onSongChanged(key: Long) {
                // A song changed in the cache is treated as already synced.
                syncSet.add(key)
            }
        })
    }

    override fun onDestroy(context: RuntimeContext) {
        disposable.dispose()
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    private fun fromCache(id: Long, type: SongType): Single<SongInfo> {
        return Single.fromCallable(CacheCallable(id, type))
    }

    internal fun fromDB(id: Long, type: SongType): Single<SongInfo> {
        // Runs on the subscriber's thread; DbFallback is what moves it to the io scheduler.
        return Single.fromCallable {
            songDatabase.getTagDao().findSong(id, type)
                ?: throw SongNotFoundException(
                    id,
                    type,
                    Source.DB
                )
        }
    }

    /**
     * The columns in each song's snapshot group the songs for the change event: song A with
     * {title, album} and song B with {title} give title to {A, B} and album to {A}.
     */
    fun save(songs: List<SongInfo>, skipLocalInfo: Boolean): Single<List<SongInfo>> {
        L.info(TAG, "[save] size=${songs.size}")
        return Single.fromCallable {
            val dispatchSet = HashMap<String, MutableSet<SongInfo>>()
            val localSnapshots = HashMap<SongInfo, Set<String>>()
            songs.forEach {
                val currentSnapshot = it.getSnapshot()
                localSnapshots[it] = currentSnapshot
                currentSnapshot.forEach { column ->
                    dispatchSet.getOrPut(column, { HashSet() }).add(it)
                }
            }

            // Each LocalSongInject provider is initialised with the root context before its songs
            // are loaded. Local file info is copied by key only onto songs that have none, and
            // when two local songs share a key, the later one wins.
            if (!skipLocalInfo) {
                val rootContext = context.rootContext
                val localInfoFactories = ensureInjectProvider(rootContext)
                    .getInjector(LocalSongInject::class.java)
                localInfoFactories.forEach {
                    it.onInjected(rootContext)
                }
                val local = mutableListOf<SongInfo>()
                localInfoFactories.forEach {
                    local.addAll(it.loadLocalSongs(context))
                }
                val localMap = local.associateBy { songInfo -> songInfo.key() }

                songs.forEach {
                    val localInfo = localMap[it.key()]?.localFileInfo
                    if (localInfo != null && it.localFileInfo == null) {
                        it.localFileInfo = localInfo
                    }
                }
            }

            // 保存
            songDatabase.getTagDao().saveSongs(songs)

            // Puts each song's pre-save snapshot back on it after the database write.
            localSnapshots.forEach {
                (song, snapshot) ->
                song.setSnapshot(snapshot)
            }

            // When every snapshot is empty, no event is sent.
            if (dispatchSet.isNotEmpty()) {
                eventDispatcher.dispatch(SongsChangedEvent(dispatchSet))
            }

            return@fromCallable songs
        }.subscribeOn(Schedulers.io())
    }

    fun song(id: Long): Single<SongInfo> {
        // Looks up by key in the cache, then in the database, and runs on the subscriber's thread.
        return Single.fromCallable {
            SongCache.instance().find(id)
                ?: songDatabase.getTagDao().findByKey(id)
                ?: throw SongNotFoundException(id, Source.DB)
        }
    }

    /**
     * Kotlin prefers the overload that needs no default argument, so this call resolves to
     * song(id, type) and its cache, database and network chain.
     */
    fun song(id: Long, type: Int) = song(id, SongType.fromValue(type))

    fun songs(ids: List<Long>): Single<List<SongInfo>> {
        return Single.fromCallable {
            // A single missing key fails the whole list with SongNotFoundException.
            ids.map {
                SongCache.instance().find(it) ?: songDatabase.getTagDao().findByKey(it)
                ?: throw SongNotFoundException(
                    it,
                    Source.DB
                )
            }
        }
    }

    fun songs(songIds: List<SongId>, withFailover: Boolean = true): Single<List<SongInfo>> {
        return if (withFailover) {
            songs(songIds.map { it.key }).subscribeOn(Schedulers.io())
                .onErrorResumeNext { _: Throwable ->
                    val map = mutableMapOf<Long, SongType>()
                    songIds.forEach {
                        map[it.id] = it.type
                    }
                    fromNet(map).map(EntityListToSongInfoList)
                }
        } else {
            songs(songIds.map { it.key }).subscribeOn(Schedulers.io())
        }
    }

    fun song(songId: SongId, withFailover: Boolean = true): Single<SongInfo> {
        return if (withFailover) {
            // The fallback uses id and type rather than key, and it replaces any error, including
            // a database failure.
            song(songId.key).subscribeOn(Schedulers.io()).onErrorResumeNext { _: Throwable ->
                fromNet(songId.id, songId.type)
            }
        } else {
            song(songId.key).subscribeOn(Schedulers.io())
        }
    }

    fun song(id: Long, type: SongType, withFailover: Boolean = true): Single<SongInfo> {
        return if (withFailover) {
            song(id).subscribeOn(Schedulers.io()).onErrorResumeNext { _: Throwable ->
                fromNet(id, type)
            }
        } else {
            song(id).subscribeOn(Schedulers.io())
        }
    }

    fun song(id: Long, type: SongType): Single<SongInfo> {
        // There is no subscribeOn here: the cache lookup runs on the subscriber's thread, and only
        // the database step moves to io.
        return fromCache(id, type).onErrorResumeNext(DbFallback(this, id, type))
    }

    private fun syncLogic(songs: List<SongInfo>): Single<List<SongInfo>> {
        L.info(TAG, "[syncLogic] size=${songs.size}")
        // Only formal-type songs are queried; if there are none, the save runs on an empty list.
        return fromNet(songs)
            .doOnSubscribe {
                songs.forEach { key ->
                    syncingSet.add(key.key())
                }
            }
            .flatMap { gson ->
                L.info(TAG, "[syncLogic] gson size=${gson.size}")
                val success = mutableListOf<SongInfo>()
                songs.forEach { info ->
                    val gsonInfo = gson.firstOrNull { (it.id == info.id() && it.type == info.type().value) }
                    if (gsonInfo != null) {
                        syncSet.add(info.key())
                    }
                    info.entity = gsonInfo
                    if (gsonInfo != null) {
                        success.add(info)
                    }
                }
                // Saves with local info merged in; the returned Single runs on io.
                save(success, false)
            }
            .doFinally {
                // Runs on success, error or dispose, so a failed request does not block later
                // syncs of these keys.
                songs.forEach { key ->
                    syncingSet.remove(key.key())
                }
            }
    }

    fun sync(songs: List<SongInfo>) {
        synchronized(syncWaiting) {
            syncWaiting.addAll(
                songs.filter { !syncSet.contains(it.key()) && !syncingSet.contains(it.key()) }
            )
        }
        syncSignal.onNext(Unit)
    }

    fun forceSync(songs: List<SongInfo>): Single<List<SongInfo>> {
        L.info(TAG, "[forceSync] size=${songs.size}")
        // Skips the queue, the debounce and the filtering against both sets, so its errors reach
        // the caller.
        return syncLogic(songs).subscribeOn(Schedulers.io())
    }

    private fun fromNet(songs: List<SongInfo>): Single<List<SongEntity>> {
        val formal = songs.filter { it.type().formal }
        L.info(TAG, "[fromNet] formal=${formal.size}, all=${songs.size}")
        // An empty formal list avoids a remote call.
        return if (formal.isEmpty()) {
            Single.just(arrayListOf())
        } else {
            config.querySong(formal.map { SongQuery(it.id(), it.type()) })
        }
    }

    fun fromNet(map: Map<Long, SongType>): Single<List<SongEntity>> {
        val formal = map.filter { it.value.formal }
        L.info(TAG, "[fromNet] formal=${formal.size}, all=${map.size}")
        return if (formal.isEmpty()) {
            Single.just(arrayListOf())
        } else {
            config.querySong(formal.map { SongQuery(it.key, it.value) })
        }
    }

    fun gsonFromNet(id: Long, type: SongType): Single<SongEntity> {
        // Non-formal types never reach the network.
        return if (type.formal) {
            config.querySong(listOf(SongQuery(id, type)))
                .map(FirstOrNot(id, type))
                .onErrorResumeNext(ErrorToNotFound(id, type))
        } else {
            Single.error(
                SongNotFoundException(
                    id,
                    type,
                    Source.REMOTE
                )
            )
        }
    }

    fun fromNet(id: Long, type: SongType): Single<SongInfo> {
        return gsonFromNet(id, type).map(EntityToSongInfo)
    }

    fun getEvent(): SongEventSource {
        return eventDispatcher
    }

    /**
     * Read from the config on every access.
     */
    val songDatabase: SongDatabase
        get() = config.database()

    /**
     * The stage of the lookup chain that gave up.
     */
    enum class Source {
        CACHE, DB, REMOTE
    }

    /**
     * The message records the key, or the id and type, along with the stage.
     */
    class SongNotFoundException : RuntimeException {
        constructor(key: Long, source: Source, cause: Throwable? = null) : super(
            "song not found for key=$key, source=$source", cause
        )
        constructor(id: Long, type: SongType, source: Source, cause: Throwable? = null) : super(
            "song not found for id=$id, type=$type, source=$source", cause
        )
        constructor(key: String, cause: Throwable?) : super(key, cause)
    }
}
