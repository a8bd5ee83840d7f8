package com.tencent.blackkey.backend.usecase.upload

/**
 * One running upload as MediaUploadManager tracks it: found by key within its group, and cancelled
 * only when it allows it.
 */
interface UploadTask {
    val key: String?
    val group: String?

    fun canCancel(): Boolean

    fun cancel()
}
