package com.tencent.tme.platform.permission

/**
 * Where a permission's guide is shown: over other apps while the user is in the system settings.
 */
enum class GuideType {
    OVERLAY
}
