package com.tencent.blackkey.backend.webview.cgi

import com.tencent.blackkey.backend.webview.TbsCookieManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.qqmusiccommon.appconfig.CgiConfig

/**
 * CGI requests that web pages make from the web view: they go to the app's CGI server with the
 * user's and the device's cookies, which init() writes for that server.
 */
object WebViewCgiRequestImpl {
    @JvmStatic
    fun init() {
        BaseContext.get().getManager(TbsCookieManager::class.java).setCookies(CgiConfig.getServer())
    }
}
