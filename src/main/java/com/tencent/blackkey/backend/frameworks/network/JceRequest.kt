package com.tencent.blackkey.backend.frameworks.network

import com.qq.taf.jce.JceInputStream
import com.qq.taf.jce.JceOutputStream
import com.qq.taf.jce.JceStruct

class JceRequest : JceStruct() {
    override fun writeTo(outputStream: JceOutputStream?) {
        TODO("not implemented")
    }

    override fun readFrom(inputStream: JceInputStream?) {
        TODO("not implemented")
    }
}
