/*
 * Supplies the CDN speed-test framework with its settings: an inner "cdn" storage folder, an
 * operator check against the SIM, the request layer's network-error test, and a Single that
 * fetches the CDN dispatch list through MusicRequestFactory and bridges its callback into Rx.
 */
package com.tencent.blackkey.backend.adapters.cdn

import android.content.Context
import android.telephony.TelephonyManager
import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.streaming.speedtest.CdnConfig
import com.tencent.blackkey.backend.frameworks.streaming.speedtest.CdnEntity
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback
import com.tencent.qqmusicplayerprocess.network.MusicRequestSender
import com.tencent.qqmusicplayerprocess.network.NetworkResponse
import com.tencent.qqmusicplayerprocess.network.RequestException
import io.reactivex.Single
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.data.storage.FileStorage
import com.tencent.blackkey.data.storage.StorageLocation

/**
 * The app's CdnConfig: the operator comes from the SIM, the broken-network codes are the
 * transport failures of the request layer.
 */
class CdnAdapter : CdnConfig {
    /**
     * The folder is obtained again on every read rather than kept.
     */
    override val storage: FileStorage
        get() = BaseContext.instance().storage.obtain(StorageLocation.INNER, "cdn")

    override fun isChinaUnicom(): Boolean {
        val tm = BaseContext.instance().rootContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Without a TelephonyManager the operator is null, and null is in no set, so the answer is
        // false.
        return tm?.simOperator in CHINA_UNICOM_CODE
    }

    override fun isNetworkBroken(code: Int): Boolean = NetworkCodes.isNetworkError(code)

    /**
     * The CDN list module. A transport failure carries no result code; a module failure carries
     * its code.
     */
    override fun requestCdnConfig(): Single<CdnEntity> = Single.create { emitter ->
        val id = MusicRequestFactory.send(
            MusicRequestFactory.create(CDN_MODULE, CDN_METHOD).buildRequest(),
            object : ResponseCallback<CdnEntity>(CdnEntity::class.java) {
                override fun onSuccess(data: CdnEntity) {
                    emitter.onSuccess(data)
                }

                override fun onError(errorCode: Int) {
                    // Example: a code that isNetworkError accepts gives a null result code, and
                    // any other code is passed on as the result code.
                    val resultCode = errorCode.takeUnless { NetworkCodes.isNetworkError(it) }
                    // tryOnError does not hand the error to RxJava's global handler when the
                    // subscriber has already disposed.
                    emitter.tryOnError(RequestException(NetworkResponse(errorCode, 0, null, null), resultCode))
                }
            })
        // Disposing the Single cancels the request by the id that send returned.
        emitter.setCancellable { MusicRequestSender.cancel(id) }
    }

    companion object {
        const val CDN_MODULE = "fm.fmCdn.CdnDispatchSvr"
        const val CDN_METHOD = "GetCdnDispatch"

        // 中国联通
        private val CHINA_UNICOM_CODE = setOf("46001", "46006", "46009")
    }
}
