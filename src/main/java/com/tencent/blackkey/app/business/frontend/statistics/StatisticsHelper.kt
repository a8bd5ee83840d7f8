package com.tencent.blackkey.app.business.frontend.statistics

import com.tencent.blackkey.app.ActivityHelper

/**
 * Hands the state that the pages ask of the mini bar to the screen that shows it: the main
 * activity held by ActivityHelper, when it is a MiniBarHost.
 */
object StatisticsHelper {
    val miniBar = MiniBar()

    /**
     * A screen that shows the mini bar.
     */
    interface MiniBarHost {
        fun handleBottomPxChange(newPx: Int)

        fun setMiniBarCanClick(canClick: Boolean)

        fun updateMinibarBgColor(bgColor: String)
    }

    class MiniBar {
        private val host: MiniBarHost?
            get() = ActivityHelper.mainActivity() as? MiniBarHost

        /**
         * The bottom the mini bar sits above, in the pages' pixels.
         */
        fun reportBottom(bottom: Int) {
            host?.handleBottomPxChange(bottom)
        }

        fun reportCanClick(canClick: Boolean) {
            host?.setMiniBarCanClick(canClick)
        }

        /**
         * The mini bar's background colour as a hex string; empty gives the skin's colour.
         */
        fun reportContent(content: String) {
            host?.updateMinibarBgColor(content)
        }
    }
}
