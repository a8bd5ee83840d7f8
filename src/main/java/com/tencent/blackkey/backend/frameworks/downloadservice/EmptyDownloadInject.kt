package com.tencent.blackkey.backend.frameworks.downloadservice

import android.content.Context

/**
 * Fallback DownloadInject that reports uin 0 and ignores injection.
 */
internal class EmptyDownloadInject : DownloadInject {
    override val currentUin: Long
        get() = 0

    override fun onInjected(context: Context) {}
}
