/*
 * Marks parameters that carry a COS upload status and holds the integer codes, 1 to 6, that they
 * may take.
 */
package com.tencent.blackkey.backend.cosupload.listener

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * SOURCE retention drops the annotation after compilation, so nothing can read it at runtime.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.VALUE_PARAMETER
)
annotation class CosUploadStatus {
    companion object {
        const val STATUS_INIT_ERROR = 1
        const val STATUS_INIT_UPLOAD_ERROR = 2
        const val STATUS_COMPLETE_CHECK = 3
        const val STATUS_INIT_BUCKET = 4
        const val STATUS_UPLOAD = 5
        const val STATUS_NOT_NET_WORK = 6
    }
}
