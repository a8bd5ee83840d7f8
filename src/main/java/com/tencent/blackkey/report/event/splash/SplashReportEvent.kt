package com.tencent.blackkey.report.event.splash

import com.tencent.blackkey.frontend.usecase.splash.persistence.Splash
import com.tencent.blackkey.report.event.FeatureEvent

/**
 * A splash ad's event: [action] 1 when it is shown, 2 when the page leaves it, then with whether it
 * was tapped ([click]) or skipped ([skip]) and how long it was on screen ([duration], ms).
 */
class SplashReportEvent @JvmOverloads constructor(
    private val action: Int,
    private val splash: Splash?,
    private val click: Boolean = false,
    private val skip: Boolean = false,
    private val duration: Long = 0L
) : FeatureEvent {
    override val id: String = "splash"

    override fun data(): Map<String, String> = mapOf(
        "action" to action.toString(),
        "flashId" to (splash?.flashId?.toString() ?: ""),
        "click" to (if (click) "1" else "0"),
        "skip" to (if (skip) "1" else "0"),
        "duration" to duration.toString()
    )
}
