package com.tencent.blackkey.backend.frameworks.streaming.common

import com.tencent.jce.vkey.EVkeyValidateReq
import com.tencent.jce.vkey.EVkeyValidateRsp
import io.reactivex.Single

/**
 * The server calls that give stream links: for downloading and for playing, plain (vkey) or
 * encrypted (ekey).
 */
interface EncryptedSongProtocol {
    fun getDownUrl(request: ProtocolRequest): Single<ProtocolResponse>

    fun getVkey(request: ProtocolRequest): Single<ProtocolResponse>

    fun getEDownUrl(req: EVkeyValidateReq): Single<EVkeyValidateRsp>

    fun getEVkey(req: EVkeyValidateReq): Single<EVkeyValidateRsp>
}
