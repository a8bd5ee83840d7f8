package com.tencent.blackkey.frontend.usecase.mini_bar.manager

/**
 * A page's mini bar conditions, its own and those of the routes shown inside it; the one set last
 * among them counts.
 */
class PageBean(uniqueId: String) : ConditionContainer(uniqueId) {
    private val routes = LinkedHashMap<String, RouteCondition>()

    private class RouteCondition(routeName: String) : ConditionContainer(routeName) {
        fun last(): Condition? = latest()
    }

    fun getOrCreateRouteContainer(routeName: String): ConditionContainer =
        routes.getOrPut(routeName) { RouteCondition(routeName) }

    fun findRouteContainer(routeName: String): ConditionContainer? = routes[routeName]

    override fun latest(): Condition? =
        (listOfNotNull(super.latest()) + routes.values.mapNotNull { it.last() }).maxByOrNull { it.setTime }
}
