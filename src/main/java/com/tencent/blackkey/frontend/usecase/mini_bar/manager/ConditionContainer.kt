package com.tencent.blackkey.frontend.usecase.mini_bar.manager

/**
 * The mini bar conditions one page or route has set: where the bar sits ([bottom]), whether it
 * can be tapped and what it says. The condition set last counts.
 */
open class ConditionContainer(private val uniqueId: String) {

    class Condition(val setTime: Long, val bottom: Int, val canClick: Boolean?, val content: String)

    private val conditions = ArrayList<Condition>()

    fun uniqueId(): String = uniqueId

    fun addCondition(setTime: Long, bottom: Int, canClick: Boolean?, content: String) {
        conditions.add(Condition(setTime, bottom, canClick, content))
        conditions.sortBy { it.setTime }
    }

    fun matchesSetTime(setTime: Long): Boolean = conditions.any { it.setTime == setTime }

    protected open fun latest(): Condition? = conditions.lastOrNull()

    fun bottom(): Int? = latest()?.bottom

    fun canClick(): Boolean? = latest()?.canClick

    fun content(): String? = latest()?.content
}
