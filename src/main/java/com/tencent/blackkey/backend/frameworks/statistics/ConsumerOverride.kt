/*
 * Declares an injectable contract that maps a PathStatistics.StatisticsAlert to a ConsumerResult,
 * or to null when it has none.
 */
package com.tencent.blackkey.backend.frameworks.statistics

import com.tencent.blackkey.backend.frameworks.statistics.consumer.ConsumerResult
import com.tencent.tme.platform.inject.contracts.IInjectMulti
import com.tencent.tme.platform.inject.contracts.NeedInject

@NeedInject
interface ConsumerOverride : IInjectMulti {
    fun overrideConsumer(alert: PathStatistics.StatisticsAlert): ConsumerResult?
}
