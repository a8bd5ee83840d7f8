package com.tencent.blackkey.backend.api.executors.network

import com.tencent.qqmusiccommon.appconfig.CgiUtil

/**
 * The network side of the API: which server environment (host type) the CGI requests go to.
 */
object NetworkApiExecutor {
    /** The saved host type, 0 being the online servers. */
    @JvmStatic
    fun getHostType(): Int = CgiUtil.getHostType()
}
