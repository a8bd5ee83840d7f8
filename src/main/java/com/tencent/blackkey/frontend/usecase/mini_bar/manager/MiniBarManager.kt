/*
 * Keeps mini bar conditions for each page, and optionally for named routes inside a page, and
 * pushes the top page's bottom, clickability and content to StatisticsHelper.miniBar. Every public
 * call launches on a private single-thread scope, so pageMap and setTime2ContainerMap change one
 * step at a time. pageMap finds a page by its unique id, while setTime2ContainerMap records which
 * container each condition time went into, so removal can go by page, by route or by time. The top
 * route id is read on Main, and reports are also sent on Main. onCreate must run before any other
 * call.
 */
package com.tencent.blackkey.frontend.usecase.mini_bar.manager

import android.util.LongSparseArray
import com.tencent.blackkey.app.business.frontend.statistics.StatisticsHelper
import com.tencent.blackkey.backend.route.RouteManager
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MiniBarManager : IManager {
    companion object {
        const val TAG = "MiniBarManager"
    }

    /**
     * Any public method called before onCreate throws, because each one launches on this lateinit
     * scope.
     */
    private lateinit var miniBarScope: CoroutineScope

    /**
     * This dispatcher has one thread, so coroutines on miniBarScope never overlap, and the two
     * maps are only touched from that thread.
     */
    private lateinit var miniBarDispatcher: ExecutorCoroutineDispatcher

    private fun addCondition(page: ConditionContainer, bottom: Int, canClick: Boolean?, setTime: Long, content: String) {
        page.addCondition(setTime, bottom, canClick, content)
    }

    /**
     * A blank routeName never reaches here; callers send blank routes straight to the page
     * container.
     */
    private fun addCondition2Route(page: PageBean, bottom: Int, canClick: Boolean?, setTime: Long, routeName: String, content: String) {
        val route = page.getOrCreateRouteContainer(routeName)
        addCondition(route, bottom, canClick, setTime, content)
    }

    //pageUniqueId => page
    private val pageMap = HashMap<String, PageBean>()

    /**
     * Returns null on a miss but logs a warning first, so lookups of unknown ids show up in the
     * log.
     */
    private fun getPageBean(pageUniqueId: String): PageBean? {
        return pageMap[pageUniqueId].run {
            if (this == null) {
                L.w(TAG, "can not find pageBean, pageUniqueId: $pageUniqueId")
            }
            this
        }
    }

    //setTime => container
    private val setTime2ContainerMap = LongSparseArray<ConditionContainer>()
    /**
     * Drops the page from pageMap, then removes at most one setTime entry whose value is that page
     * object. indexOfValue is a linear search, and entries that point at the page's route
     * containers are not looked at here.
     */
    private fun removeWithPageUniqueId(pageUniqueId: String) {
        L.d(TAG, "removeWithPageUniqueId pageUniqueId: $pageUniqueId")
        pageMap.remove(pageUniqueId)?.run page@{
            setTime2ContainerMap.indexOfValue(this).run {
                if (this != -1) {
                    setTime2ContainerMap.removeAt(this)
                } else {
                    L.w(TAG, "remove setTime2ContainerMap fail, pageUniqueId: ${this@page.uniqueId()}")
                }
            }
        } ?: L.w(TAG, "removePageUniqueId fail, can not find pageUniqueId: $pageUniqueId")
    }

    /**
     * Removes only the single setTime entry that points at the route container. Nothing happens if
     * the page or the route is unknown.
     */
    private fun removeWithRouteName(pageUniqueId: String, routeName: String) {
        L.d(TAG, "removeWithRouteName pageUniqueId: $pageUniqueId, routeName: $routeName")
        getPageBean(pageUniqueId)?.run {
            findRouteContainer(routeName)?.also { route ->
                setTime2ContainerMap.indexOfValue(route).run {
                    if (this != -1) {
                        setTime2ContainerMap.removeAt(this)
                    } else {
                        L.w(TAG, "clean setTime2ContainerMap fail, pageUniqueId: ${uniqueId()}, routeName: ${route.uniqueId()}")
                    }
                }
            }
        }
    }

    private fun removeWithSetTime(setTime: Long) {
        L.d(TAG, "removeWithSetTime setTime: $setTime")
        val container = setTime2ContainerMap[setTime]
        if (container == null) {
            L.w(TAG, "removeWithSetTime can not find container with setTime: $setTime")
            return
        }

        setTime2ContainerMap.remove(setTime)
        // A page also leaves pageMap when matchesSetTime ties this time to it. A route container
        // is only taken out of the index.
        if (container is PageBean && container.matchesSetTime(setTime)) {
            pageMap.remove(container.uniqueId())
        }
    }

    /**
     * All defaults are placeholders resolved inside the coroutine: setTime 0 becomes now, a blank
     * pageUniqueId becomes the top route, and a blank routeName targets the page itself.
     */
    fun addMiniBarCondition(
            setTime: Long = System.currentTimeMillis(),
            pageUniqueId: String = "",
            routeName: String = "",
            bottom: Int = 0,
            content: String = "",
            canClick: Boolean? = null
    ) {
        L.d(TAG, "addMiniBarCondition bottom: $bottom, canClick: $canClick, setTime: $setTime, pageUniqueId: $pageUniqueId, routeName: $routeName")
        miniBarScope.launch {
            var validBottom = bottom

            // Only 100, 24, -1 and 0 are accepted. For example, bottom 50 becomes 0, which also
            // skips reportBottom further down.
            if (validBottom != 100 && validBottom != 24 && validBottom != -1 && validBottom != 0) {
                validBottom = 0
                L.w(TAG, "bottom is not valid")
            }
            val validTime = if (setTime == 0L) {
                System.currentTimeMillis()
            } else {
                setTime
            }

            val validUniqueId = if (!pageUniqueId.isBlank()) {
                pageUniqueId
            } else {
                // topRouteUniqueId is read on Main. A null result ends the call at the check
                // below, with nothing stored.
                val defaultUniqueId = withContext(Dispatchers.Main) {
                    RouteManager.instance.topRouteUniqueId()
                }
                L.d(TAG, "pageUniqueId is blank downgrade to topRouteUniqueId: $defaultUniqueId")
                defaultUniqueId
            }

            if (validUniqueId == null) {
                L.w(TAG, "pageUniqueId is not valid")
                return@launch
            }
            L.d(TAG, "addMiniBarCondition param bottom: $validBottom, canClick: $canClick, setTime: $validTime, pageUniqueId: $validUniqueId, routeName: $routeName")
            // The first condition for an id creates its PageBean, so pages exist only while they
            // hold conditions.
            var page = pageMap[validUniqueId]
            if (page == null) {
                page = PageBean(validUniqueId).apply { pageMap[validUniqueId] = this }
            }

            if (routeName.isBlank()) {
                addCondition(page, validBottom, canClick, validTime, content)
            } else {
                addCondition2Route(page, validBottom, canClick, validTime, routeName, content)
            }

            // The time is indexed under the page when routeName is blank, and under the route
            // container otherwise. A second condition at the same millisecond replaces the earlier
            // entry.
            setTime2ContainerMap.put(validTime, if (routeName.isBlank()) page else page.getOrCreateRouteContainer(routeName))
            // Reports the values just added, not the page's merged state. A bottom of 0 and a null
            // canClick are not reported, but content is always sent, even when empty.
            launch(Dispatchers.Main) {
                if (validBottom != 0) {
                    StatisticsHelper.miniBar.reportBottom(validBottom)
                }
                canClick?.also {
                    StatisticsHelper.miniBar.reportCanClick(it)
                }
                StatisticsHelper.miniBar.reportContent(content)
            }
        }
    }

    /**
     * A non-blank routeName wins, then a non-blank pageUniqueId, which removes the whole page,
     * then a non-zero setTime. Each path ends with a refresh.
     */
    fun removeMiniBarCondition(setTime: Long, pageUniqueId: String = "", routeName: String = "") {
        L.d(TAG, "removeMiniBarCondition setTime: $setTime, pageUniqueId: $pageUniqueId, routeName: $routeName")
        miniBarScope.launch {
            if (routeName.isBlank()) {
                //没有 routeName

                if (!pageUniqueId.isBlank()) {
                    //没有 routeName, 有PageUniqueId则移除对应页面
                    removeWithPageUniqueId(pageUniqueId)

                    setMiniBar2CurrentCondition()
                    return@launch
                }

                // With routeName and pageUniqueId both blank and setTime 0, the call only
                // refreshes.
                if (0L != setTime) {
                    //没有 routeName\pageUniqueId，有setTime
                    removeWithSetTime(setTime)
                }

                setMiniBar2CurrentCondition()
                return@launch
            } else {
                //有 routeName

                //validUniqueId顺位保证非null(除非连最top PageUniqueId都获取不到)
                val validUniqueId = if (!pageUniqueId.isBlank()) {
                    pageUniqueId
                } else {
                    val defaultUniqueId = withContext(Dispatchers.Main) {
                        val topRouteUniqueId = RouteManager.instance.topRouteUniqueId()
                        L.d(TAG, "removeMiniBarCondition pageUniqueId is blank downgrade to topRouteUniqueId: $topRouteUniqueId")
                        topRouteUniqueId
                    }
                    defaultUniqueId
                }

                // If no page id can be resolved, nothing is removed, but the refresh still runs.
                if (validUniqueId != null) {
                    removeWithRouteName(validUniqueId, routeName)
                }

                setMiniBar2CurrentCondition()
            }
        }
    }

    /**
     * No refresh happens unless the page actually held conditions.
     */
    fun removePageIfHasCondition(pageUniqueId: String) {
        L.d(TAG, "removePageIfHasCondition pageUniqueId: $pageUniqueId")
        miniBarScope.launch {
            pageMap[pageUniqueId]?.run {
                removeWithPageUniqueId(pageUniqueId)
                setMiniBar2CurrentCondition()
            }
        }
    }

    /**
     * The refresh is launched as its own coroutine. When called from inside miniBarScope, it runs
     * only after the calling coroutine finishes on the single thread.
     */
    fun setMiniBar2CurrentCondition() {
        miniBarScope.launch {
            val currentPageUniqueId = withContext(Dispatchers.Main) {
                RouteManager.instance.topRouteUniqueId()
            }
            if (currentPageUniqueId == null) {
                L.w(TAG, "can not find currentPageUniqueId")
                return@launch
            }

            // When the top page has no conditions, nothing is reported and the mini bar keeps its
            // earlier values.
            val pageBean = pageMap[currentPageUniqueId]
            if (pageBean == null) {
                L.w(TAG, "can not find pageBean with pageUniqueId: $currentPageUniqueId")
                return@launch
            }

            set2CurrentCondition(pageBean)
        }
    }

    /**
     * A page with no canClick counts as clickable, and missing content counts as "". A null bottom
     * is logged but not reported.
     */
    private fun set2CurrentCondition(pageBean: PageBean) {
        val currentBottom =
                pageBean.bottom()

        val currentCanClick =
                pageBean.canClick() ?: true

        val currentContent =
                pageBean.content() ?: ""

        // The values are read on the manager thread before switching, so the Main block never
        // reads the maps.
        miniBarScope.launch(Dispatchers.Main) {
            if (currentBottom != null) {
                StatisticsHelper.miniBar.reportBottom(currentBottom)
            } else {
                L.w(TAG, "get bottom fail when pageUniqueId: ${pageBean.uniqueId()}")
            }
            StatisticsHelper.miniBar.reportCanClick(currentCanClick)
            StatisticsHelper.miniBar.reportContent(currentContent)
        }
    }

    override fun onCreate(context: RuntimeContext) {
        // Each onCreate makes a new single thread. onDestroy closes it, so the pair must stay
        // balanced.
        miniBarDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        miniBarScope = CoroutineScope(miniBarDispatcher)
    }

    /**
     * Both maps are cleared on the manager's own thread, so no condition survives a restart.
     */
    override fun onDestroy(context: RuntimeContext) {
        // The clear is handed straight to the executor before close shuts it down. A task already
        // queued still runs after shutdown.
        miniBarDispatcher.executor.execute {
            pageMap.clear()
            setTime2ContainerMap.clear()
        }
        // Cancelling first stops pending launches, including Main-thread reports not yet
        // delivered.
        miniBarScope.cancel()
        miniBarDispatcher.close()
    }

    /**
     * Lifecycle events are not handled here; they go to the interface's default handling.
     */
    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }
}
