package com.tencent.blackkey.platform.ui.insets

/**
 * The window insets the app's screens lay out around, in pixels: the status bar at the top, and at
 * the bottom the navigation bar or, while it is open, the keyboard. Written on the main thread by
 * the views that receive the insets, read by the screens.
 */
class InsetsStore private constructor() {
    @Volatile
    private var statusBarHeight = 0

    @Volatile
    private var navigationBarHeight = 0

    @Volatile
    private var keyboardHeight = 0

    fun topInset(): Int = statusBarHeight

    /** The keyboard's height while it is open, else the navigation bar's. */
    fun bottomInset(): Int = if (keyboardHeight > 0) keyboardHeight else navigationBarHeight

    companion object {
        @JvmField
        val instance = InsetsStore()

        fun setStatusBarHeight(height: Int) {
            instance.statusBarHeight = height
        }

        fun getNavigationBarHeight(): Int = instance.navigationBarHeight

        fun setNavigationBarHeight(height: Int) {
            instance.navigationBarHeight = height
        }

        /** 0 when the keyboard closes. */
        fun setKeyboardHeight(height: Int) {
            instance.keyboardHeight = height
        }

        fun topInset(): Int = instance.topInset()

        fun bottomInset(): Int = instance.bottomInset()
    }
}
