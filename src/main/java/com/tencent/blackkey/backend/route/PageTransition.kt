package com.tencent.blackkey.backend.route

import com.talderex.radio.R

/**
 * How a native page leaves the screen, as the route request's integer names it (apiValue):
 * exitEnter animates the page that comes back, exitExit the one that closes.
 */
enum class PageTransition(val apiValue: Int, val exitEnter: Int, val exitExit: Int) {
    DEFAULT(0, R.anim.enter_from_left, R.anim.exit_to_right),
    NONE(1, 0, 0);

    companion object {
        /** An unknown value falls back to DEFAULT. */
        @JvmStatic
        fun fromApiValue(value: Int): PageTransition = values().firstOrNull { it.apiValue == value } ?: DEFAULT
    }
}
