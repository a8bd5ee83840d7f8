package com.tencent.tme.platform.permission.config

/**
 * The app's settings for permission requests (PermissionManager's exported config).
 */
interface PermissionConfig {
    /**
     * The theme of the permission guide screens; 0 keeps the screen's own.
     */
    val guideTheme: Int
}
