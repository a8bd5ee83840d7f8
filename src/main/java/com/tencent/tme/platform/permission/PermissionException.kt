package com.tencent.tme.platform.permission

/**
 * A permission request failed in a way the permission itself can explain to the user.
 */
class PermissionException(val permission: Permission, message: String) : RuntimeException(message)
