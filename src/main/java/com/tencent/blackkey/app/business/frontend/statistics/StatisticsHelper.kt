package com.tencent.blackkey.app.business.frontend.statistics

import com.tencent.blackkey.frontend.usecase.main.MainActivity

/**
 * Hands the state that the pages ask of the mini bar to the main screen that shows it.
 */
object StatisticsHelper {
    val miniBar = MiniBar()

    class MiniBar {
        /**
         * The bottom the mini bar sits above, in the pages' pixels.
         */
        fun reportBottom(bottom: Int) {
            MainActivity.mooMainActivity?.get()?.handleBottomPxChange(bottom)
        }

        fun reportCanClick(canClick: Boolean) {
            MainActivity.mooMainActivity?.get()?.setMiniBarCanClick(canClick)
        }

        /**
         * The mini bar's background colour as a hex string; empty gives the skin's colour.
         */
        fun reportContent(content: String) {
            MainActivity.mooMainActivity?.get()?.updateMinibarBgColor(content)
        }
    }
}
