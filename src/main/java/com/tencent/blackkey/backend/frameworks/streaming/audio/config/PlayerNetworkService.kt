/*
 * Declares the network contract the player uses: mapping a throwable to an integer code, setting,
 * clearing or checking limits keyed by RestrictType, and sending JCE or JSON protocol requests as
 * RxJava Singles.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio.config

import com.qq.taf.jce.JceStruct
import com.tencent.blackkey.apn.restrict.RestrictType
import com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl.DefaultNetworkService
import com.tencent.blackkey.backend.frameworks.streaming.common.ProtocolRequest
import com.tencent.blackkey.backend.frameworks.streaming.common.ProtocolResponse
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.Import
import com.tencent.jce.vkey.EVkeyValidateRsp
import io.reactivex.Single

@Import(defaultImpl = DefaultNetworkService::class)
interface PlayerNetworkService : IManager {
    fun handleUrlError(e: Throwable): Int

    fun ensureNoRestrict(restrict: RestrictType)
    fun setRestrict(restrict: RestrictType, value: Long)
    fun clearRestrict(restrict: RestrictType)

    /**
     * The result type is fixed to EVkeyValidateRsp, so every JCE call made through this contract
     * is parsed into that response type.
     */
    fun requestJce(moduleName: String, methodName: String, jceStruct: JceStruct): Single<EVkeyValidateRsp>
    fun requestProtocol(moduleName: String, methodName: String, request: ProtocolRequest): Single<ProtocolResponse>
}
