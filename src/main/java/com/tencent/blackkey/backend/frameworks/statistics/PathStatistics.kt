package com.tencent.blackkey.backend.frameworks.statistics

import com.tencent.blackkey.backend.frameworks.statistics.path.MediaPathNode as PathNode

/**
 * Path statistics: the alerts that are tracked, the media path nodes that screens expose and the
 * hooks on scene transitions.
 */
class PathStatistics(val tracker: ITracker) {

    enum class Type {
        Other
    }

    /**
     * One tracked event: its id, its data and extra fields, and whether it is critical or must
     * wait for the user id.
     */
    interface StatisticsAlert {
        val id: String

        val afterUid: Boolean

        val data: Map<String, String>

        val critical: Boolean

        val extra: Map<String, String>
    }

    /**
     * A screen that is one node of the media path.
     */
    interface MediaPathNode {
        val node: PathNode
    }

    /**
     * A hook injected through ITrackerTransitionHookInject.
     */
    interface TransitionHook

    companion object {
        @JvmStatic
        fun report(tracker: ITracker, alert: StatisticsAlert, showLog: Boolean, reportToServerAtonce: Boolean) {
            tracker.track(alert, showLog, reportToServerAtonce)
        }
    }
}
