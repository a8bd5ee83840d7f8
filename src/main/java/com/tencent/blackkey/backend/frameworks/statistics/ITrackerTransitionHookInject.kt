/*
 * Declares an injectable contract whose implementations return a list of
 * PathStatistics.TransitionHook objects for a given PathStatistics instance.
 */
package com.tencent.blackkey.backend.frameworks.statistics

import com.tencent.tme.platform.inject.contracts.IInjectMulti
import com.tencent.tme.platform.inject.contracts.NeedInject

@NeedInject
interface ITrackerTransitionHookInject : IInjectMulti {
    fun getSceneTransitionHooks(
        pathStatistics: PathStatistics
    ): List<PathStatistics.TransitionHook>
}
