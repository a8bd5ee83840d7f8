package com.tencent.blackkey.backend.config

import com.tencent.blackkey.backend.frameworks.config.ConfigEvent
import com.tencent.blackkey.backend.frameworks.network.RequestBuilder
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.utils.JsonUtils
import com.google.gson.JsonParser
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File

/**
 * A config that the server gives through one module call (service.method). refresh() asks the
 * server and keeps the answer in a file that every process reads; loadFromCache() reads that file
 * (the other processes, once the main process tells them it changed). Each load is told through
 * observe() as a ConfigEvent: EVENT_REFRESH or EVENT_CACHE, with whether it succeeded.
 */
class RemoteConfig<T : Any>(
    private val service: String,
    private val method: String,
    private val type: Class<T>
) {
    @Volatile
    private var current: T? = null

    private val events = PublishSubject.create<ConfigEvent>()

    private val cacheFile: File
        get() = File(File(BaseContext.get().rootContext.filesDir, CACHE_DIR), "$service.$method.json")

    fun value(): T? = current

    fun observe(): Observable<ConfigEvent> = events

    fun refresh(): Disposable = RequestBuilder.request("$service.$method") {}
        .subscribeOn(Schedulers.io())
        .subscribe({ (_, data) ->
            val json = data.jsonData
            if (data.retCode == 0 && json != null) {
                current = JsonUtils.get().fromJson(json, type)
                synchronized(LOCK) {
                    val file = cacheFile
                    file.parentFile?.mkdirs()
                    val tmp = File(file.path + ".tmp")
                    tmp.writeText(json.toString())
                    tmp.renameTo(file)
                }
                events.onNext(ConfigEvent(EVENT_REFRESH, true))
            } else {
                L.warn(TAG, "[refresh] $service.$method retCode: ${data.retCode}")
                events.onNext(ConfigEvent(EVENT_REFRESH, false))
            }
        }, {
            L.error(TAG, it, "[refresh] $service.$method failed")
            events.onNext(ConfigEvent(EVENT_REFRESH, false))
        })

    fun loadFromCache() {
        val loaded = runCatching {
            val text = synchronized(LOCK) { cacheFile.takeIf { it.exists() }?.readText() }
            text?.let { JsonUtils.get().fromJson(JsonParser.parseString(it), type) }
        }.onFailure {
            L.error(TAG, it, "[loadFromCache] $service.$method failed")
        }.getOrNull()
        if (loaded != null) {
            current = loaded
        }
        events.onNext(ConfigEvent(EVENT_CACHE, loaded != null))
    }

    companion object {
        private const val TAG = "RemoteConfig"
        private const val CACHE_DIR = "remote_config"
        private val LOCK = Any()

        /** A load from the server. */
        const val EVENT_REFRESH = 1

        /** A load from the cache file. */
        const val EVENT_CACHE = 2
    }
}
