package com.tencent.blackkey.backend.adapters.download.rpt

/**
 * The server's answer on a download right: subCode 0 when the request went through, rightType 1
 * when the user may download the song, and the user's remaining download quota.
 */
class RptResult(val subCode: Int, val msg: String?, val rightType: Int, val quota: Int)
