package com.tencent.blackkey.app.core.insets

/**
 * The window insets as the views last measured them, in px: the status bar on top, the navigation
 * bar at the bottom, and the soft keyboard's height while it shows (0 when hidden).
 */
object InsetsStore {
    @JvmStatic
    val instance: InsetsStore
        get() = this

    @Volatile
    private var statusBarHeight = 0

    @Volatile
    private var navigationBarHeight = 0

    @Volatile
    var keyboardHeight = 0
        private set

    @JvmStatic
    fun setStatusBarHeight(height: Int) {
        statusBarHeight = height
    }

    @JvmStatic
    fun setNavigationBarHeight(height: Int) {
        navigationBarHeight = height
    }

    @JvmStatic
    fun getNavigationBarHeight(): Int = navigationBarHeight

    @JvmStatic
    fun setKeyboardHeight(height: Int) {
        keyboardHeight = height
    }

    /** The space the status bar takes at the top. */
    @JvmStatic
    fun topInset(): Int = statusBarHeight

    /** The space the navigation bar takes at the bottom. */
    @JvmStatic
    fun bottomInset(): Int = navigationBarHeight
}
