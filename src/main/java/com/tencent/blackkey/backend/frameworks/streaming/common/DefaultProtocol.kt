/*
 * Maps each stream-link call to a method of the vkey module on the PlayerNetworkService. The plain
 * calls send a ProtocolRequest through requestProtocol, and the encrypted ones send a JCE
 * EVkeyValidateReq through requestJce.
 */
package com.tencent.blackkey.backend.frameworks.streaming.common

import com.tencent.blackkey.backend.frameworks.streaming.audio.config.PlayerNetworkService
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.jce.vkey.EVkeyValidateReq
import com.tencent.jce.vkey.EVkeyValidateRsp
import io.reactivex.Single

/**
 * The stream link calls sent through the PlayerNetworkService, to the vkey module.
 */
class DefaultProtocol : EncryptedSongProtocol {
    /**
     * Looked up on every access, so each call uses the manager the BaseContext holds at that
     * moment.
     */
    private val network: PlayerNetworkService
        get() = BaseContext.instance().getManager(PlayerNetworkService::class.java)

    override fun getDownUrl(request: ProtocolRequest): Single<ProtocolResponse> =
            network.requestProtocol("fm.fmVkey.GetDownUrl", "CgiGetDownUrl", request)

    override fun getVkey(request: ProtocolRequest): Single<ProtocolResponse> =
            network.requestProtocol("fm.fmVkey.GetVkey", "UrlGetVkey", request)

    /**
     * The encrypted calls answer with a JCE EVkeyValidateRsp, not a ProtocolResponse.
     */
    override fun getEDownUrl(req: EVkeyValidateReq): Single<EVkeyValidateRsp> =
            network.requestJce("fm.fmVkey.GetEDownUrl", "CgiGetEDownUrl", req)

    override fun getEVkey(req: EVkeyValidateReq): Single<EVkeyValidateRsp> =
            network.requestJce("fm.fmVkey.GetEVkey", "CgiGetEVkey", req)
}
