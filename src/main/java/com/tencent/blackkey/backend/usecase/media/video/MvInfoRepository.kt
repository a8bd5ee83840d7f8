/*
 * Resolves MV info for a list of ids by checking an in-memory LRU cache first, then the Room MV
 * table, then two remote calls, and writes remote results back to both stores. fetch drives that
 * chain. fromRemote first queries the info proxy, then a rule service whose switch_list sets each
 * item's videoSwitch. save, remove and queryLocal share the same cache and database, and both are
 * wiped whenever the user source emits a new distinct value. onCreate must run before any other
 * method, since it assigns the lateinit database and starts that subscription; onDestroy disposes
 * it.
 */
package com.tencent.blackkey.backend.usecase.media.video

import android.util.LruCache
import com.tencent.blackkey.app.data.database.DatabaseProvider
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.frameworks.media.video.MvInfo
import com.tencent.blackkey.backend.frameworks.media.video.MvQuality
import com.tencent.blackkey.backend.frameworks.media.video.persistance.MvDatabase
import com.tencent.blackkey.backend.frameworks.network.ModuleRequester
import com.tencent.blackkey.backend.frameworks.network.NetErrorHook
import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.network.NetworkError
import com.tencent.blackkey.backend.usecase.media.video.model.MvRuleResponse
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.utils.JsonUtils
import com.tencent.qqmusiccommon.cgi.request.JsonRequest
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback
import com.tencent.qqmusicplayerprocess.network.MusicRequestSender
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class MvInfoRepository : IManager {

    private lateinit var db: MvDatabase
    private var context: DoubanFMContext? = null
    /**
     * Keyed by MvInfo.id and holding at most 1000 entries; every load or save puts infos here,
     * while remove and the user-change subscription clear them.
     */
    private val cache = LruCache<Long, MvInfo>(1000)
    /**
     * Holds the user-source subscription from onCreate so that onDestroy can dispose it.
     */
    private val disposable = CompositeDisposable()

    /**
     * Fetch [MvInfo] by [ids].
     */
    fun fetch(ids: List<Long>): Single<List<MvInfo>> {
        // restIds tracks ids not yet found and resultInfos collects hits from every tier; the
        // lambdas below share both, so the final list comes from resultInfos, not from the value
        // each tier emits.
        val restIds = ArrayList<Long>()
        restIds.addAll(ids)
        val resultInfos = ArrayList<MvInfo>()
        return fromCache(ids)
            .flatMap { infos ->
                resultInfos.addAll(infos)
                // removeAll drops every occurrence of a found id, so duplicates in ids are not
                // requested again from a lower tier.
                restIds.removeAll(infos.map { it.id })
                if (restIds.isEmpty()) {
                    Single.just(infos)
                } else {
                    fromDb(restIds)
                        .flatMap { i ->
                            resultInfos.addAll(i)
                            restIds.removeAll(i.map { it.id })
                            if (restIds.isEmpty()) {
                                Single.just(i)
                            } else {
                                // Only ids missing from both cache and database reach the network;
                                // save persists and caches them before they join resultInfos.
                                fromRemote(restIds)
                                    .flatMap { save(it) }
                                    .doOnSuccess { resultInfos.addAll(it) }
                            }
                        }
                        .doOnSuccess { it.forEach { i -> cache.put(i.id, i) } }
                }
            }
            .map { resultInfos.sortedBy { ids.indexOf(it.id) } }
    }

    private fun fromCache(ids: List<Long>): Single<List<MvInfo>> {
        val cachedInfos = ArrayList<MvInfo>()
        // Looks up each id in turn, so a repeated cached id is added once per occurrence.
        ids.forEach { id ->
            cache[id]?.let { cachedInfos.add(it) }
        }
        return Single.just(cachedInfos)
    }

    private fun fromDb(ids: List<Long>): Single<List<MvInfo>> {
        // Runs the DAO query on the io scheduler; ids absent from the table are left out of the
        // result.
        return Single.fromCallable { db.mvDao.getByIds(ids) }
            .subscribeOn(Schedulers.io())
    }

    fun save(infos: List<MvInfo>): Single<List<MvInfo>> {
        // Writes to the table first, then to the cache, and emits the same list so callers can
        // chain on it.
        return Single.fromCallable {
            db.mvDao.insert(infos)
            infos.forEach {
                cache.put(it.id, it)
            }

            infos
        }.subscribeOn(Schedulers.io())
    }

    private fun fromRemote(ids: List<Long>): Single<List<MvInfo>> {
        val resultInfos = ArrayList<MvInfo>()

        // Both arrays come from the same ids in the same order, so each vid sits at the same index
        // as its quality type.
        val request = JsonRequest()
            .addLongArray("mv_watch_ids", ids.map { MvInfo.toVid(it) })
            .addIntArray("mv_watch_types", ids.map { MvInfo.toQuality(it).value })

        val musicRequest = MusicRequestFactory
            .create("BlackKey.BlackKeyMvInfoProxy", "QueryMvInfo", request)
            .buildRequest()

        return Single.create(object : SingleOnSubscribe<MvRuleResponse> {
            // Stays -1 until send returns, so a cancellation before then skips
            // MusicRequestSender.cancel.
            var requestId: Int = -1
            override fun subscribe(emitter: SingleEmitter<MvRuleResponse>) {
                emitter.setCancellable {
                    if (requestId != -1) {
                        MusicRequestSender.cancel(requestId)
                    }
                }

                requestId = MusicRequestFactory.send(musicRequest, object : ResponseCallback<MvRuleResponse>(MvRuleResponse::class.java) {
                    override fun onSuccess(data: MvRuleResponse) {
                        emitter.onSuccess(data)
                    }

                    override fun onError(errorCode: Int) {
                        // Network-level codes become NetworkError; any other code surfaces as a
                        // CgiResponse carrying that code.
                        if (NetworkCodes.isNetworkError(errorCode)) {
                            emitter.onError(NetworkError())
                        } else {
                            emitter.onError(CgiResponse(null, errorCode))
                        }
                    }
                })
            }
        })
            .doOnError(NetErrorHook::onNetError)
            .flatMap { response ->
                resultInfos.addAll(response.items.map { item -> item.toMvInfo() })

                val pack = JsonRequest()
                    .addStringArray("vid_list", resultInfos.map { it.vid })

                val packMusicRequest = MusicRequestFactory
                    .create("fm.MooMvRuleCtrlServer", "QueryMvRuleCtrl", pack)
                    .buildRequest()

                ModuleRequester.request(packMusicRequest)
                    .map {
                        val module = it.modules.entries.firstOrNull()?.value
                        val jsonObject = module?.jsonData?.let { data -> JsonUtils.getObject(data, "switch_list") }
                        // If the module, its data or switch_list is missing, infos keep the
                        // videoSwitch produced by toMvInfo.
                        jsonObject?.run {
                            val switchList = this
                            keySet().forEach { key ->
                                val info = resultInfos.firstOrNull { it.vid == key }
                                val entry = JsonUtils.getObject(switchList, key)
                                val rawSwitch = if (entry != null) JsonUtils.getInt(entry, "video_switch", 0) else 0
                                // Paid entries keep their switch only for VIP users
                                var videoSwitch = 0
                                // && binds tighter than ||, so a VIP always gets rawSwitch, while
                                // others get it only for entries with pay 0. For example, pay 1
                                // and video_switch 1 for a non-VIP give 0.
                                if (entry != null && JsonUtils.getInt(entry, "pay", 0) == 0
                                    || BaseContext.get().getManager(UserManager::class.java).user()?.isVip == true) {
                                    videoSwitch = rawSwitch
                                }
                                // Keys that match no returned vid are ignored.
                                info?.videoSwitch = videoSwitch
                            }
                        }
                        resultInfos
                    }
            }
    }

    override fun onCreate(runtimeContext: RuntimeContext) {
        // Throws ClassCastException if the runtime context is not a DoubanFMContext.
        context = runtimeContext as DoubanFMContext

        db = DatabaseProvider.mvDatabase()

        // Each distinct user value clears the cache and deletes every stored row; these DAO calls
        // run on whatever thread the source emits on.
        disposable.add(BaseContext.get().getManager(UserManager::class.java).source.distinctUntilChanged()
            .subscribe {
                L.e(TAG, "[UserManager.source.subscribe] remove all MV caches! ")
                cache.evictAll()
                db.mvDao.delete(db.mvDao.getAll())
            })
    }

    override fun onDestroy(runtimeContext: RuntimeContext) {
        disposable.dispose()
    }

    fun queryLocal(): Flowable<List<MvInfo>> {
        return db.mvDao.observeAll()
    }

    fun remove(infos: List<MvInfo>, removeFile: Boolean): Completable {
        // No scheduler is set, so this runs on the subscribing thread; cache and table entries are
        // removed before any files.
        return Completable.fromAction {
            infos.forEach { cache.remove(it.id) }

            db.mvDao.delete(infos)

            if (removeFile) {
                // Only infos with localFileInfo have a file to delete, and the result of
                // File.delete is not checked.
                infos.mapNotNull { it.localFileInfo }
                    .forEach {
                        File(it.localPath).delete()
                    }
            }
        }
    }

    companion object {
        private const val TAG = "MvInfoRepository"

        // Combines a video id and a quality into a single key
        fun build(vid: Long, quality: MvQuality): Long {
            // The vid occupies bits from 31 upward and the quality value fills the low bits. For
            // example, vid 5 and quality value 2 give (5 shl 31) or 2 = 10737418242.
            return (vid shl 31) or quality.value.toLong()
        }
    }
}
