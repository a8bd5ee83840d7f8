/*
 * Declares the manager that turns a playback error and its media info into a Flowable, defaulting
 * to DefaultPlayErrorDispatcher.
 */
package com.tencent.blackkey.frontend.frameworks.media

import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.Import

import io.reactivex.Flowable

import dordara.paradox.data.entity.PlayMediaInfo

@Import(defaultImpl = DefaultPlayErrorDispatcher::class)
interface IPlayErrorDispatcher : IManager {
    fun handleError(error: Throwable, info: PlayMediaInfo?): Flowable<Any>
}
