package com.tencent.blackkey.report.tracker

import com.tencent.blackkey.backend.frameworks.statistics.ITracker

/**
 * A tracker that reports to a server, either the release or the debug report server.
 */
interface ReportingTracker : ITracker {
    fun isDebugReport(): Boolean

    fun setDebugReport(debug: Boolean)
}
