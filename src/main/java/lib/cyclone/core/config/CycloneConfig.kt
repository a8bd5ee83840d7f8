package lib.cyclone.core.config

import android.content.Context

/**
 * What the request layer tells the server about the app (common parameters and user agent), and
 * where it keeps its network log.
 */
class CycloneConfig(
    val context: Context,
    val ct: Int,
    val versionCode: Int,
    val versionName: String,
    val channel: String,
    val userAgent: String,
    val debug: Boolean,
    val networkLogEnabled: Boolean,
    val logDir: String,
    val manufacturerXiaomi: Boolean,
    val traceIdPrefix: Int
)
