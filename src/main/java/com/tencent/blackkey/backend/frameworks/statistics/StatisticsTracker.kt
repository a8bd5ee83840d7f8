/*
 * Turns each tracked event into one JSON line holding its id, time, common values and data. Lines
 * are buffered in memory until twenty are waiting or a flush is asked for, and then all of them
 * are appended to records.log in the config's storage. Alerts flush when they are critical or when
 * reportToServerAtonce is set; plain events never force a flush.
 */
package com.tencent.blackkey.backend.frameworks.statistics

import android.app.Application
import android.content.Context
import com.tencent.blackkey.app.lifecycle.scene.ApplicationSceneState
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.inject.contracts.ensureInjectProvider
import org.json.JSONObject

/**
 * Keeps tracked events as JSON lines in the tracker storage of the config ("records.log"), with
 * the common values of every CommonValueInject. Records are buffered and written when the buffer
 * is full, on a critical alert, or when asked to report at once.
 */
class StatisticsTracker(
    private val context: Context,
    private val config: ITrackerConfig
) : ITracker {

    private val pending = mutableListOf<String>()

    override val applicationState = ApplicationSceneState(context.applicationContext as Application)

    /**
     * The map is built anew for every record, so injected providers can change values between
     * events. Providers fill it after the config's three fields and can overwrite them.
     */
    private val commonValues: Map<String, String>
        get() {
            val result = mutableMapOf(
                "channelId" to config.channelId,
                "tmeAppId" to config.tmeAppId,
                "versionNumber" to config.versionNumber.toString()
            )
            ensureInjectProvider(context).getInjector(CommonValueInject::class.java).forEach {
                it.fillCommonValues(context, result)
            }
            return result
        }

    override fun track(alert: PathStatistics.StatisticsAlert, showLog: Boolean, reportToServerAtonce: Boolean) {
        // Extra is added after data, so an extra key equal to a data key wins.
        record(alert.id, alert.data + alert.extra, showLog, reportToServerAtonce || alert.critical)
    }

    override fun track(id: String, data: Map<String, String>) {
        record(id, data, config.debug, false)
    }

    private fun record(id: String, data: Map<String, String>, showLog: Boolean, flush: Boolean) {
        val line = JSONObject()
            .put("id", id)
            .put("time", System.currentTimeMillis())
            .put("common", JSONObject(commonValues))
            .put("data", JSONObject(data))
            .toString()
        if (showLog || config.debug) {
            L.info(TAG, "[track] $line")
        }
        synchronized(pending) {
            pending.add(line)
            // With BUFFER_SIZE 20, the twentieth line triggers the write. Each line ends with a
            // newline so that the next append starts on a fresh line.
            if (flush || pending.size >= BUFFER_SIZE) {
                config.storage.fileFor(RECORDS).appendText(pending.joinToString("\n", postfix = "\n"))
                pending.clear()
            }
        }
    }

    companion object {
        private const val TAG = "StatisticsTracker"
        private const val RECORDS = "records.log"
        private const val BUFFER_SIZE = 20
    }
}
