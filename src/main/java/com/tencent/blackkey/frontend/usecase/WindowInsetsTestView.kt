/*
 * Records the real status bar and navigation bar heights in InsetsStore whenever the system
 * delivers window insets to this view. A zero top inset is replaced by the platform
 * status_bar_height dimension when that resource exists. The bottom inset is stored only when it
 * is below one eighth of the screen height and differs from the stored value, and only then is
 * StatisticsHelper refreshed with its current state.
 */
package com.tencent.blackkey.frontend.usecase

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets
import com.tencent.blackkey.app.core.insets.InsetsStore
import com.tencent.blackkey.common.core.frameworks.display.StatisticsHelper
import com.tencent.blackkey.frontend.utils.ScreenUtils

class WindowInsetsTestView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        val realTop = if (insets.systemWindowInsetTop == 0) {
            val res = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (res > 0) {
                resources.getDimensionPixelSize(res)
            } else {
                insets.systemWindowInsetTop
            }
        } else {
            insets.systemWindowInsetTop
        }
        InsetsStore.setStatusBarHeight(realTop)
        // 底部 inset 小于屏幕高度的 1/8 时才视为导航栏高度
        if (insets.systemWindowInsetBottom < ScreenUtils.getScreenHeight() / 8 &&
            InsetsStore.getNavigationBarHeight() != insets.systemWindowInsetBottom
        ) {
            // Example: on a 2400-pixel screen the limit is 300, so a 126-pixel bottom inset is
            // stored, while an 800-pixel inset is ignored.
            InsetsStore.setNavigationBarHeight(insets.systemWindowInsetBottom)
            StatisticsHelper.update(StatisticsHelper.getCurrent())
        }
        return super.onApplyWindowInsets(insets)
    }
}
