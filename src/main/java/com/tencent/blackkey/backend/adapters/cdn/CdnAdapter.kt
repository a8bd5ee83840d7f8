package com.tencent.blackkey.backend.adapters.cdn

import android.content.Context
import android.telephony.TelephonyManager
import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.streaming.speedtest.CdnConfig
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.data.storage.FileStorage
import com.tencent.blackkey.data.storage.StorageLocation

/**
 * The app's CdnConfig: the operator comes from the SIM, the broken-network codes are the
 * transport failures of the request layer.
 */
class CdnAdapter : CdnConfig {
    override val storage: FileStorage
        get() = BaseContext.instance().storage.obtain(StorageLocation.INNER, "cdn")

    override fun isChinaUnicom(): Boolean {
        val tm = BaseContext.instance().rootContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return tm?.simOperator in CHINA_UNICOM_CODE
    }

    override fun isNetworkBroken(code: Int): Boolean = NetworkCodes.isNetworkError(code)

    companion object {
        // 中国联通
        private val CHINA_UNICOM_CODE = setOf("46001", "46006", "46009")
    }
}
