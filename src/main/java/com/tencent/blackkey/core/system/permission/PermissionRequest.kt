package com.tencent.blackkey.core.system.permission

/**
 * The runtime permissions that one feature needs together.
 */
class PermissionRequest(vararg val permissions: String)
