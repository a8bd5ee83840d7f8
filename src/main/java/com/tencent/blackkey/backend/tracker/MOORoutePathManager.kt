/*
 * Keeps a stack of page names that mirrors in-app navigation and copies every change from the main
 * process to the player process. In the main process, push, pop and tab-switch calls change the
 * local stack and emit a StackEvent on emitSubject, which is registered as a cross-process sender.
 * In the player process, a registered handler applies each received event to its own stack and
 * republishes it on source. path joins the current stack into one comma-separated string.
 */
package com.tencent.blackkey.backend.tracker

import android.os.Parcelable
import com.tencent.blackkey.backend.adapters.ipc.annotations.MainProcess
import com.tencent.blackkey.backend.adapters.ipc.annotations.MultipleProcess
import com.tencent.blackkey.backend.usecases.event.EventInterProcessSync
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.Stack
import kotlinx.android.parcel.Parcelize

class MOORoutePathManager : IManager {
    companion object {
        val POP_EVENT: String = "POP_EVENT"
        val PUSH_EVENT: String = "PUSH_EVENT"
        val TAG: String = "MOORoutePath"
        val ROUTE_ALBUM_DETAIL: String = "route_album_detail"
        val ROUTE_DAILY_ALBUM_LIST = "route_daily_album_list"
        val ROUTE_DAILY_FEATURE = "route_daily_feature"
        val ROUTE_DOUBAN_MEGAHERTZ = "route_douban_megahertz"
        val ROUTE_HISTORY = "route_history"
        val ROUTE_HOME: String = "route_home"
        val ROUTE_LOCAL_SONG = "route_local_song"
        val ROUTE_MINE_FAV = "route_mine_fav"
        val ROUTE_MINE_PLAYLIST = "route_mine_playlist"
        val ROUTE_MINE_PROFILE: String = "route_mine_guest"
        val ROUTE_PLAY: String = "route_play"
        val ROUTE_PLAYLIST_COLLECT = "route_playlist_collect"
        val ROUTE_PLAYLIST_DETAIL: String = "route_playlist_detail"
        val ROUTE_PLAY_ACTION_SHEET: String = "route_play_action_sheet"
        val ROUTE_SEARCH_RESULT_DETAIL = "route_search_result_detail"
        val ROUTE_SINGER_WORK_ALBUM = "route_singer_work_album"
    }

    /**
     * Holds the sender or handler registration made in onCreate so that onDestroy can release it.
     */
    private val disposable = CompositeDisposable()
    /**
     * Events pushed here by the main-process methods are forwarded to the other process under the
     * PUSH_EVENT tag.
     */
    private val emitSubject: PublishSubject<StackEvent> = PublishSubject.create<StackEvent>()

    override fun onCreate(context: RuntimeContext) {
        if (context.processInfo.isPlayerProcess()) {
            // Mirror the stack events sent from the other process
            disposable.add(
                    BaseContext.get().getManager(EventInterProcessSync::class.java)
                            .registerHandlerDisposable(MOORoutePathManager::class.java) { event, tag, _ ->
                                if (event is StackEvent && tag == MOORoutePathManager.PUSH_EVENT) {
                                    if (event.type == MOORoutePathManager.PUSH_EVENT) {
                                        L.i(MOORoutePathManager.TAG, "[onStackEvent] push: ${event.name}")
                                        stack.push(event.name)
                                    } else if (event.type == MOORoutePathManager.POP_EVENT) {
                                        L.i(MOORoutePathManager.TAG, "[onStackEvent] pop")
                                        // Pop is skipped on an empty stack, so a stray pop cannot
                                        // throw.
                                        if (stack.isNotEmpty()) {
                                            stack.pop()
                                        }
                                    }
                                    // Every mirrored event is republished, pops included, after
                                    // the local stack has been updated.
                                    source.onNext(event)
                                }
                            }
            )
        } else if (context.processInfo.isMainProcess()) {
            disposable.add(
                    BaseContext.get().getManager(EventInterProcessSync::class.java)
                            .registerSender(MOORoutePathManager::class.java, emitSubject, MOORoutePathManager.PUSH_EVENT)
            )
        }
    }

    override fun onDestroy(context: RuntimeContext) {
        // Clearing disposes the registration but keeps the container usable.
        disposable.clear()
    }

    override fun onLifeCycle(lifecycle: LifecycleEvent) {
        super.onLifeCycle(lifecycle)
    }

    val source: PublishSubject<StackEvent> = PublishSubject.create<StackEvent>()

    @MainProcess
    fun onPageIndexChange(index: String) {
        L.i(MOORoutePathManager.TAG, "index" + index)

        // Only tab indexes "0", "1" and "2" map to a name; any other index gives an empty name.
        val name = when (index) {
            "0" -> "发现"
            "1" -> "搜索"
            "2" -> "我的"
            else -> ""
        }

        if (name.isNotEmpty()) {
            // A tab switch resets the path. For example, with three pages stacked and index "1",
            // three POP events and one PUSH are sent, leaving a stack of size 1.
            while (stack.isNotEmpty()) {
                emitSubject.onNext(StackEvent("", POP_EVENT))
                stack.pop()
            }

            emitSubject.onNext(StackEvent(name, PUSH_EVENT))
            stack.push(name)
        }
    }

    @MainProcess
    fun popPage() {
        // The POP event is sent even when the local stack is empty; the receiving side ignores it
        // in that case.
        emitSubject.onNext(StackEvent("", POP_EVENT))
        if (stack.isNotEmpty()) {
            stack.pop()
        }
    }

    @MainProcess
    fun pushPage(page: String) {
        // Unknown routes map to an empty name, which is still pushed and sent.
        val name = reportNameForPage(page)

        emitSubject.onNext(StackEvent(name, PUSH_EVENT))
        stack.push(name)
    }

    /**
     * Maps each route constant to its display label, so routes missing from this list are reported
     * as empty.
     */
    private fun reportNameForPage(page: String): String {
        return when (page) {
            ROUTE_HOME -> "发现"
            ROUTE_PLAY -> "播放页"
            ROUTE_PLAY_ACTION_SHEET -> "播放二级页"
            ROUTE_PLAYLIST_DETAIL -> "歌单"
            ROUTE_ALBUM_DETAIL -> "专辑"
            ROUTE_MINE_PROFILE -> "个人主页"
            ROUTE_MINE_FAV -> "喜欢"
            ROUTE_HISTORY -> "历史播放"
            ROUTE_MINE_PLAYLIST -> "我的歌单"
            ROUTE_LOCAL_SONG -> "本地"
            ROUTE_DOUBAN_MEGAHERTZ -> "兆赫广场"
            ROUTE_PLAYLIST_COLLECT -> "主题歌单"
            ROUTE_SEARCH_RESULT_DETAIL -> "搜索结果"
            ROUTE_SINGER_WORK_ALBUM -> "歌手专辑详情"
            ROUTE_DAILY_ALBUM_LIST -> "精选专辑"
            ROUTE_DAILY_FEATURE -> "精选歌单"
            else -> ""
        }
    }

    @Parcelize
    class StackEvent(val name: String, val type: String) : Parcelable

    /**
     * The main process changes this stack through the methods above, while the player process
     * changes its copy only in the event handler.
     */
    val stack: Stack<String> = Stack<String>()

    /**
     * Entries are listed bottom to top. An empty stack gives an empty string, not null.
     */
    @get:MultipleProcess
    val path: String?
        get() = stack.joinToString(",")
}
