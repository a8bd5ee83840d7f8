package com.tencent.blackkey.backend.startup.step

/**
 * One permission's state as PrivacyManager reports it: its type (2 storage, 3 recording,
 * 5 notifications), its title, and status 1 when granted, else 0.
 */
data class PermissionStatus(val type: Int, val title: String, val status: Int)
