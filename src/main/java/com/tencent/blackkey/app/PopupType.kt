package com.tencent.blackkey.app

/**
 * The popups that wait for their turn in PopupManager.
 */
enum class PopupType {
    /** The promotion of a new version, kept by UpdateManager until it is shown. */
    UPGRADE
}
