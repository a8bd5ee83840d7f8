/*
 * Keeps the local song library: an in-memory copy-on-write list that mirrors the song table,
 * published through a BehaviorSubject. Every write (scanned media, downloads, plain inserts,
 * created songs, deletions) goes to the database first and then calls dispatchChange, which
 * reloads the list and emits it. New local ids come from a counter stored in preferences and are
 * handed out under localIdLock. onCreate must run before any other method, because it sets the
 * context, the database and the disposable container.
 */
package com.tencent.blackkey.backend.frameworks.local

import androidx.annotation.WorkerThread

import com.tencent.blackkey.backend.frameworks.local.quality.LocalFileQuality
import com.tencent.blackkey.backend.frameworks.songinfo.SongInfoRepository
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.CollectionUtils
import com.tencent.blackkey.component.logger.L
import com.tencent.component.song.SongInfo
import com.tencent.component.song.definition.SongQuality
import com.tencent.component.song.definition.SongType
import com.tencent.component.song.persistence.SongDatabase

import shared.platform.common.storage.preference.delegate.impl.LongPrefDelegate

import io.reactivex.disposables.CompositeDisposable

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.io.File
import java.util.HashSet
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList

import dordara.paradox.data.entity.MediaEntity

class LocalSongManager : IManager {
    private val TAG = "LocalSongManager"

    /**
     * Holds the latest full song list and replays it to each new subscriber.
     */
    private val source = BehaviorSubject.create<List<SongInfo>>()
    /**
     * Emits only the batch passed to the most recent downloadIn call, not the whole library.
     */
    private val downloadSubject = BehaviorSubject.create<List<SongInfo>>()

    /**
     * Holds the preview results of convertMediaInfoToSongInfo; nothing in it is written to the
     * database.
     */
    private val scanSongInfoList = CopyOnWriteArrayList<SongInfo>()

    private lateinit var disposable: CompositeDisposable
    /**
     * Holds the last id handed out, so ids keep increasing across restarts; it reads context, so
     * it needs onCreate first.
     */
    private var localId by LongPrefDelegate({ context.rootContext }, "local", 0, null)

    // 分配 localId 时使用的锁
    private val localIdLock = Any()
    private lateinit var context: RuntimeContext
    private lateinit var db: SongDatabase

    /**数据库 + 内存["songs"]更新发射*/
    private fun dispatchChange() {
        L.info(TAG, "[dispatchChange]")
        // Reloads the whole table instead of patching the list, so songs matches what was actually
        // stored.
        CollectionUtils.replaceContent(songs, db.getSongDao().getAll())
        source.onNext(songs)
    }

    /**
     * The first access queries the database, so it must happen after onCreate has set db.
     */
    private val songs: CopyOnWriteArrayList<SongInfo> by lazy {
        CopyOnWriteArrayList(db.getSongDao().getAll())
    }

    fun fetchScanSongInfo(): List<SongInfo> = scanSongInfoList

    fun clearScanSongInfoList() = scanSongInfoList.clear()

    @WorkerThread
    fun convertMediaInfoToSongInfo(medias: List<MediaEntity>): List<SongInfo> = synchronized(localIdLock) {
        {
            scanSongInfoList.clear()
            // Conversion still advances localId. Example: with localId 10 and two unseen files,
            // the previews get 11 and 12, and the counter stays at 12 even if they are never
            // saved.
            var tempID = localId
            // Only media whose filePath equals an existing localPath are skipped.
            val curF = HashSet(songs.mapNotNull { it.localFileInfo?.localPath })
            val adds = medias.filterNot { curF.contains(it.filePath()) }
            scanSongInfoList.addAll(adds.map {
                val localId = ++tempID
                SongInfoFactory.create(it, localId)
            })
            localId = tempID
            scanSongInfoList
        }()
    }

    /**
     * 扫描入库
     * 1. 查询数据库；2. 保存到数据库；3. 更新[songs]; 4. 发射变更
     *
     * @param medias 扫描得到的新文件
     * @return 新入库的歌曲数量
     */
    @WorkerThread
    fun scanIn(medias: List<MediaEntity>) = synchronized(localIdLock) {
        // Example: localId 20, five media of which two are known paths, gives three songs with ids
        // 21 to 23 and returns 3.
        var tempID = localId
        val curF = HashSet(songs.mapNotNull { it.localFileInfo?.localPath })
        val addS = medias.filter { mediaInfo -> !curF.contains(mediaInfo.filePath()) }
                .map { source ->
                    val localId = ++tempID
                    SongInfoFactory.create(source, localId)
                }.apply {
                    L.info(TAG, "[add] media=${medias.size}, exist=${curF.size}, add=${size}, local_id=$tempID")
                    // The counter is written inside the lock and before any database write, so ids
                    // are consumed even if the insert then fails.
                    localId = tempID
                }

        // 保存到数据库
        if (addS.isNotEmpty()) {
            val songInfoRepository = context.getManager(SongInfoRepository::class.java)
            val toUploadFiles = addS.filterNot { it.type() == SongType.LOCAL }

            // 本地类型的文件不需要同步
            disposable.add(songInfoRepository.forceSync(toUploadFiles).subscribe({}, {
                L.error(TAG, it, "[scanIn] failed to sync songInfo")
            }))

            db.getSongDao().insertAll(addS)
            dispatchChange()
        }
        // When nothing is new, no database write or emission happens and 0 is returned.
        addS.size
    }

    @WorkerThread
    fun insert(songInfo: List<SongInfo>) {
        db.getSongDao().insertAll(songInfo)
        dispatchChange()
    }

    @WorkerThread
    fun downloadIn(songs: List<SongInfo>) {
        L.info(TAG, "[addSongInfo] songs=${songs.size}")
        songs.forEach {
            // Songs without localFileInfo fall back to SongQuality.NULL.
            LocalFileQuality.updateQuality(it.filePath(), it, it.localFileInfo?.localQuality ?: SongQuality.NULL.value)
        }
        db.getSongDao().insertAll(songs)
        // The repository save is asynchronous, and its errors are only logged.
        disposable.add(context.getManager(SongInfoRepository::class.java).save(songs, true).subscribe({}, {
            L.error(TAG, it, "[downloadIn] failed to save songInfo")
        }))
        dispatchChange()
        // Emitted after dispatchChange, so observers of the full list see the new songs first.
        downloadSubject.onNext(songs)
    }

    /**
     * 删除歌曲
     * 1. 从磁盘删除
     * 2. 从数据库删除
     * 3. 更新[songs]
     * 4. 发射变更
     */
    fun delete(songs: List<SongInfo>, deleteFile: Boolean) = Single.fromCallable(Callable {
        // The work is deferred until subscription and runs on the subscriber's thread, since no
        // scheduler is set here.
        L.info(TAG, "[delete] songs${songs.size}")
        val files = mutableListOf<String>()
        val toDelete = mutableListOf<SongInfo>()
        songs.forEach {
            val file = File(it.filePath())
            val path = file.absolutePath
            // Clears localFileInfo on the caller's objects whether or not files are deleted.
            it.localFileInfo = null
            if (deleteFile) {
                if (file.exists()) {
                    if (file.delete()) {
                        files.add(path)
                        L.info(TAG, "[delete] ok for song=$it,file=$path")
                    } else {
                        L.warn(TAG, "[delete] fail for song=$it,file=$path")
                    }
                } else {
                    L.warn(TAG, "[delete] file not exist song=$it,file=$path")
                }
            }
            // The song leaves the database even if its file was missing or could not be deleted.
            toDelete.add(it)
        }
        // Tag rows are removed only for paths actually deleted from disk, and the transaction
        // keeps both deletes together.
        db.runInTransaction {
            db.getSongDao().delete(toDelete)
            db.getTagDao().deleteByPaths(files)
        }
        dispatchChange()
        toDelete.size
    })

    /**
     * Returns the live list, not a copy.
     */
    fun querySongs(): Single<List<SongInfo>> = Single.fromCallable(Callable<List<SongInfo>> { songs }).subscribeOn(Schedulers.io())

    @WorkerThread
    fun songs(): List<SongInfo> = songs

    /**
     * Seeds the subject on first subscription, so subscribers always get a value, and the lazy
     * database load runs on the io scheduler.
     */
    fun observableSongs() = source.doOnSubscribe {
        if (!source.hasValue()) {
            source.onNext(songs)
        }
    }.subscribeOn(Schedulers.io())

    fun observableDownloadSongs() = downloadSubject.subscribeOn(Schedulers.io())

    @WorkerThread
    fun create(factory: (id: Long) -> SongInfo) = Single.fromCallable(Callable {
        synchronized(localIdLock) {
            // Example: localId 5 makes the candidate id 6. If the factory returns a song with id
            // 6, the counter moves to 6; if it returns any other id, the counter stays 5.
            val id = localId + 1
            val songInfo = factory.invoke(id)
            if (songInfo.id() == id) {
                localId = id
            }
            songInfo
        }
    }).flatMap { songInfo ->
        // 先保存到仓库, 再写入本地库
        val songInfoRepository: SongInfoRepository = context.getManager(SongInfoRepository::class.java)
        // The local row and the emission happen only after the repository save succeeds, using the
        // first element it returns.
        songInfoRepository.save(listOf(songInfo), true).doOnSuccess {
            db.getSongDao().insert(it.first())
            dispatchChange()
        }.map {
            it.first()
        }
    }

    override fun onCreate(context: RuntimeContext) {
        this.context = context
        // The database is taken from the SongInfoRepository of the global BaseContext, not from
        // the context argument.
        this.db = BaseContext.get().getManager(SongInfoRepository::class.java).songDatabase
        disposable = CompositeDisposable()
    }

    override fun onDestroy(context: RuntimeContext) {
        disposable.dispose()
    }
}
