package com.tencent.blackkey.common.frameworks.usecase.cache

import com.tencent.blackkey.common.frameworks.usecase.UseCaseParams
import io.reactivex.Single
import java.io.File
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the results of use cases whose params give a cacheKey: in memory, and those that are
 * Serializable also in dir, for this app version only.
 */
class CacheManager(private val version: Int, private val dir: String) {

    private val memory = ConcurrentHashMap<String, Any>()

    private fun keyOf(params: UseCaseParams): String? = params.cacheKey?.let { "$version-$it" }

    private fun fileOf(key: String) = File(dir, Integer.toHexString(key.hashCode()) + "-" + key.length)

    /**
     * The kept result, or null when there is none; a result on disk is read when subscribed.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun <R> get(params: UseCaseParams): Single<R>? {
        val key = keyOf(params) ?: return null
        memory[key]?.let { return Single.just(it as R) }
        val file = fileOf(key)
        if (!file.isFile) {
            return null
        }
        return Single.fromCallable {
            (ObjectInputStream(file.inputStream()).use { it.readObject() } as R)
                    .also { memory[key] = it as Any }
        }
    }

    /**
     * Runs source and keeps its result.
     */
    fun <R> load(source: Single<R>, params: UseCaseParams): Single<R> {
        val key = keyOf(params) ?: return source
        return source.doOnSuccess { result ->
            memory[key] = result as Any
            if (result is Serializable) {
                File(dir).mkdirs()
                try {
                    ObjectOutputStream(fileOf(key).outputStream()).use { it.writeObject(result) }
                } catch (e: IOException) {
                    fileOf(key).delete()
                }
            }
        }
    }
}
