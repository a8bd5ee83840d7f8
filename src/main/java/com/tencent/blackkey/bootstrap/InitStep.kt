package com.tencent.blackkey.bootstrap

import io.reactivex.Completable

/**
 * One step of a Bootstrap: its work (source) starts once the step it depends on has completed.
 */
open class InitStep(
        private val name: String,
        private val source: Completable,
        private val dependency: InitStep? = null
) {
    fun name(): String = name

    fun source(): Completable = source

    fun dependency(): InitStep? = dependency

    override fun toString(): String = name
}
