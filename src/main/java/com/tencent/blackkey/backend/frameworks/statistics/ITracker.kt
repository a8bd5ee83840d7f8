package com.tencent.blackkey.backend.frameworks.statistics

import com.tencent.blackkey.app.lifecycle.scene.ApplicationSceneState
import com.tencent.blackkey.report.event.FeatureEvent

/**
 * The statistics tracker of the runtime (RuntimeContext.tracker): records alerts and plain events.
 */
interface ITracker {

    /**
     * Whether the application is in the foreground, as the tracker sees it.
     */
    val applicationState: ApplicationSceneState

    /**
     * Records the alert; showLog also writes it to the log, reportToServerAtonce flushes the
     * stored records right away instead of waiting for the next flush.
     */
    fun track(alert: PathStatistics.StatisticsAlert, showLog: Boolean = true, reportToServerAtonce: Boolean = false)

    /**
     * Records a plain event by its id and data.
     */
    fun track(id: String, data: Map<String, String>)

    /**
     * Records a feature's event (e.g. a splash ad shown or left) as a plain event.
     */
    fun featureStatistics(event: FeatureEvent) = track(event.id, event.data())
}
