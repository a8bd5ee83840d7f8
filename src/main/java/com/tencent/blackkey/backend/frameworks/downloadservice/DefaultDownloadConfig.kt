/*
 * Supplies the downloader's configuration: the user agent is read from the runtime environment on
 * each access, and the int and string options are fixed at 0 and empty. onCreated must store the
 * context before userAgent or inject is read.
 */
package com.tencent.blackkey.backend.frameworks.downloadservice

import com.tencent.blackkey.common.frameworks.moduler.IConfig
import com.tencent.blackkey.common.frameworks.moduler.Implementation
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.qqmusic.downloader.core.base.contracts.DownloaderConfig
import com.tencent.tme.platform.inject.contracts.ensureInjectProvider

@Implementation
class DefaultDownloadConfig : DownloaderConfig, IConfig {
    private lateinit var context: RuntimeContext

    override fun onCreated(context: RuntimeContext) {
        this.context = context
    }

    override val userAgent: String
        get() = context.env.userAgent

    override fun getIntOption(): Int {
        return 0
    }

    override fun getStringOption(): String {
        return ""
    }

    /**
     * Resolved once, on first read: a single registered DownloadInject is used, and zero or
     * several fall back to EmptyDownloadInject; onInjected runs on whichever one is picked.
     */
    private val inject by lazy {
        context.rootContext.let { rootContext ->
            rootContext.ensureInjectProvider()
                .getInjector(DownloadInject::class.java)
                .let { if (it.size != 1) EmptyDownloadInject() else it.first() }
                .also { it.onInjected(rootContext) }
        }
    }
}
