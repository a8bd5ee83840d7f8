/*
 * Obtains, caches and publishes a pair of device identifiers, qimei16 and qimei36, and then starts
 * an audit SDK that reports events. After onCreate stores the context, initOstarSDK configures
 * OstarSDK in the main process and reads the stored pair from preferences. If the SDK accepts that
 * pair, it is reused. Otherwise requestQ36FromTmeProxy posts a signed JSON request to the proxy.
 * Both paths end in updateQImeiCache, which saves the pair, hands it to the common parameters and
 * to BeaconReport, and schedules initOStarAudit; once that succeeds, reportAudit sends the audit
 * event through the same signed proxy.
 */
package com.tencent.tme.platform.beacon.contracts

import base.common.util.system.helper.BytesHexConverter
import base.common.util.system.helper.DeviceInfoHelper
import base.common.util.system.helper.DigestHelper
import com.tencent.blackkey.utils.AsyncRunner as TaskExecutor
import shared.platform.common.storage.preference.delegate.impl.PrefStringDelegate
import com.google.gson.annotations.SerializedName
import com.ola.star.codey.CheetahSdk
import com.ola.star.codey.ICheetahSdk
import com.ola.star.codey.shell.UserInfoType
import com.ola.star.log.IObservableLog
import com.ola.star.sdk.OstarSDK
import com.tencent.beacon.event.open.BeaconReport
import com.tencent.blackkey.backend.frameworks.oaid.OAIDManager
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusiccommon.util.parser.JsonParser
import com.tencent.qqmusicplayerprocess.network.NetworkResponse
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseHandler as OnResultListener
import com.tencent.qqmusicplayerprocess.network.param.CommonParamPacker
import com.tencent.tme.platform.inject.contracts.ManifestArgIntDelegate
import com.tencent.tme.platform.inject.contracts.ManifestArgStringDelegate
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import java.util.Locale

class OstarManager:IManager {

    companion object {
        private const val TAG = "OStarHelper"

        /**
         * Preference file name shared by both persisted identifier delegates below.
         */
        private const val OSTAR_SP_NAME = "com.tencent.tme.platform.ostar"

        private const val TME_TRPC_RELEASE_HOST = "https://api.mediaplatform.example/trpc/proxy"

        private const val TME_TRPC_TEST_HOST = "https://test.mediaplatform.example/trpc/proxy"

        private const val HEADER_KEY_CONTENT_TYPE = "Content-Type"

        private const val HEADER_VALUE_CONTENT_TYPE = "application/json"

        private const val HEADER_KEY_APP_ID = "appid"

        private const val HEADER_KEY_TIMESTAMP = "timestamp"

        private const val HEADER_KEY_SIGN = "sign"

        private const val HEADER_KEY_SERVICE = "service"

        private const val HEADER_KEY_METHOD = "method"

        private const val HEADER_VALUE_SERVICE = "trpc.tme_datasvr.qimeiproxy.QimeiProxy"

        private const val HEADER_VALUE_METHOD_GET_QIMEI = "GetQimei"

        private const val HEADER_VALUE_METHOD_EVENT_REPORT = "EventReport"

        /**
         * Value sent as "os" in both the identifier request and the audit report body.
         */
        private const val PARAM_VALUE_OS = 1

        /**
         * Delay in milliseconds before the audit SDK is initialised: 10000 ms, that is 10 seconds
         * after updateQImeiCache runs.
         */
        private const val DELAY_REPORT_AUDIT = 10000L

        private const val SP_OSTAR_KEY_QIMEI = "KEY_OSTAR_QIMEI"

        private const val SP_OSTAR_KEY_QIMEI_36 = "KEY_OSTAR_QIMEI_36"

        /**
         * Outer response code for a rejected signature; it triggers exactly one retry signed with
         * the server's timestamp.
         */
        private const val CODE_INVALID_SIGN = -30002

        /**
         * Success code, checked on the outer envelope and again on the inner method response.
         */
        private const val CODE_SUCCESS = 0

        private const val deafultQIMEI36 = "b925092ce71e51774071587c100013f14a01"
    }

    /**
     * Forwards every OstarSDK log line to the app logger under TAG; it is installed through
     * setLogObserver in initOstarSDK.
     */
    private object OstarLogObserver : IObservableLog {
        override fun onLog(s: String) {
            L.info(TAG, s)
        }

    }

    /**
     * Assigned in onCreate; every preference and manifest delegate reads it lazily, so touching
     * them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mContext: RuntimeContext

    @Volatile
    private var cheetahSDKInstance: ICheetahSdk? = null

    /**
     * In-memory copy, filled by updateQImei or lazily from qimei16Sp by getQImei.
     */
    private var qimei16:String? = null

    /**
     * Persisted copy with a null default; the context lambda delays the preference lookup until
     * first access.
     */
    private var qimei16Sp:String? by PrefStringDelegate({mContext.rootContext},OSTAR_SP_NAME,null,SP_OSTAR_KEY_QIMEI)

    private var qimei36Sp:String? by PrefStringDelegate({mContext.rootContext},OSTAR_SP_NAME,null,SP_OSTAR_KEY_QIMEI_36)

    private var qimei36:String? = null

    /**
     * These four values come through the manifest-argument delegates and are resolved on first
     * read, which needs mContext to be set.
     */
    private val beaconAppKey:String by ManifestArgStringDelegate({mContext.rootContext})

    private val ostarAppKey:String by ManifestArgStringDelegate({mContext.rootContext})

    private val paramAppValue:Int by ManifestArgIntDelegate({mContext.rootContext})

    private val paramAppId:String by ManifestArgStringDelegate({mContext.rootContext})

    /**
     * Runs after DELAY_REPORT_AUDIT: it registers the app key and both identifiers with the audit
     * SDK, and on successful init stores the instance and sends a first report.
     */
    private fun initOStarAudit(q16:String?,q36:String?){

        TaskExecutor.runDelayed({
            val cheetahSdk = CheetahSdk.getInstance()
            val isSuccess = cheetahSdk.setUserInfo(UserInfoType.TYPE_APP_KEY.toString(), beaconAppKey)
                .setUserInfo(UserInfoType.TYPE_Q16.toString(), q16)
                .setUserInfo(UserInfoType.TYPE_Q36.toString(),q36)
                .init(mContext.rootContext)
            //审计SDK初始化成功，保存此实例
            if(isSuccess){
                // The instance is stored only when init succeeds, so reportAudit does nothing
                // until then.
                cheetahSDKInstance = cheetahSdk
                reportAudit(null)
            }
        }, DELAY_REPORT_AUDIT)

    }

    /**
     * overTime is null on the first call. On a retry it carries the server timestamp, and because
     * the retry branch requires overTime == null, at most one retry happens.
     */
    private fun requestQ36FromTmeProxy(overTime:Long?=null){

        val ostarSdk = OstarSDK.getInstance(beaconAppKey)

        val token = ostarSdk.getToken()

        // Timestamp in seconds: a clock of 1234567 ms gives 1234.
        val timeStamp = if (overTime==null) System.currentTimeMillis() /1000 else overTime

        // The sign is the lowercase MD5 hex of appId, app key and timestamp joined with no
        // separator; for example, "a1", "k" and 1234 hash the string "a1k1234".
        val sign = strToMd5Str("$paramAppId$ostarAppKey$timeStamp")

        // The SDK token goes through JsonParser.parseJson, and the result is placed in
        // qimeiParams.
        val q36RequestBody = Q36Request(
            paramAppValue,
            PARAM_VALUE_OS,
            JsonParser.parseJson(token)
        )

        // A throw during serialisation, or a null from toJson, leaves this null, and then no
        // request is sent.
        val tempByteArray = try {
            JsonParser.toJson(q36RequestBody)
                ?.toByteArray(Charsets.UTF_8)
        }catch (e:Throwable){
            L.warn(TAG,"[initOStar] contentByte is null, now token is : $token")
            null
        }

        if (tempByteArray!=null) {
            val request = MusicRequestFactory.create(TME_TRPC_RELEASE_HOST).apply {
                this.setMethod(1)
                // The request carries the signature, timestamp and app id as headers, naming the
                // proxy service and method; up to three retries are requested.
                this.setRetryCount(3)
                this.addHeader(HEADER_KEY_CONTENT_TYPE, HEADER_VALUE_CONTENT_TYPE)
                this.addHeader(HEADER_KEY_APP_ID, paramAppId)
                this.addHeader(HEADER_KEY_TIMESTAMP, timeStamp.toString())
                this.addHeader(HEADER_KEY_SIGN,sign)
                this.addHeader(HEADER_KEY_SERVICE, HEADER_VALUE_SERVICE)
                this.addHeader(HEADER_KEY_METHOD, HEADER_VALUE_METHOD_GET_QIMEI)
                this.setBody(tempByteArray)
            }

            request.execute(object : OnResultListener {
                override fun onResult(musicResponse: NetworkResponse?) {
                    // A null response or null body is ignored without logging.
                    musicResponse?.getBody()?.let {
                        // Two-level parse: the outer envelope carries data as a JSON string, which
                        // is parsed again into Q36MethodResp.
                        val response = JsonParser.fromJson(it,TMECommonResp::class.java)
                        if (response != null && response.code == CODE_SUCCESS){
                            val innerResponse = JsonParser.fromJson(response.data,Q36MethodResp::class.java)
                            if (innerResponse != null && innerResponse.code == CODE_SUCCESS){
                                if (innerResponse.data!=null){
                                    updateQImeiCache(
                                        innerResponse.data.q16,innerResponse.data.q36
                                    )
                                } else {
                                    L.error(TAG,"[initOStar] inner request failure, data is null")
                                }
                            } else {
                                L.error(TAG,"[initOStar] inner request failure, code is: ${innerResponse?.code}")
                            }
                        } else if (overTime == null && response != null && response.code == CODE_INVALID_SIGN){
                            val newTimeStamp = response.timestamp
                            L.error(TAG,"[initOStar] outer request failure, sign invalid, timestamp is: $newTimeStamp")
                            requestQ36FromTmeProxy(newTimeStamp)
                        } else {
                            L.error(TAG,"[initOStar] outer request failure, code is: ${response?.code}")
                        }

                    }
                }
            })

        }


    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes; any exception yields an empty string,
     * which callers still send as the sign.
     */
    private fun strToMd5Str(input:String):String{
        try {
            // 将字符串转换为字节数组
            val bytes = input.toByteArray(Charsets.UTF_8)

            return BytesHexConverter.bytesToHexStr(DigestHelper.md5(bytes)).lowercase(Locale.getDefault())

        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * A null argument leaves both the memory and the preference copy unchanged.
     */
    private fun updateQImei(qImei:String?){
        qImei?.let {
            qimei16 = it
            qimei16Sp = it
        }
    }

    private fun updateQImei36(qImei36:String?){

        qImei36?.let {
            qimei36 = it
            qimei36Sp = it
        }

    }

    /**
     * Checks memory first, then preferences, and caches a stored value in memory; returns null
     * when neither holds one.
     */
    fun getQImei():String?{

        if (qimei16 == null){
            val tempQimei16 = qimei16Sp
            if (tempQimei16!=null){
                qimei16 = tempQimei16
            } else {
                return null
            }
        }
        return qimei16
    }

    /**
     * Same lookup as getQImei, applied to the qimei36 pair of fields.
     */
    fun getQImei36():String?{

        if (qimei36==null){
            val tempQimei36 = qimei36Sp
            if (tempQimei36!=null){
                qimei36 = tempQimei36
            } else {
                return null
            }
        }

        return qimei36

    }

    /**
     * Does nothing outside the main process, so only that process fetches and publishes
     * identifiers.
     */
    fun initOstarSDK(){
        if (mContext.processInfo.isMainProcess()){
            val ostarSdk = OstarSDK.getInstance(beaconAppKey)
            // Debug logging, channel, version and device identifiers are set before init;
            // getStrategy switches the chain to the strategy object.
            ostarSdk.setLogAble(mContext.env.debug)
                .setLogObserver(OstarLogObserver)
                .setChannelID(mContext.env.channel.channelId)
                .setAppVersion(mContext.env.versionName)
                .getStrategy().setAndroidId(DeviceInfoHelper.getAndroidId())
                .setIMEI(DeviceInfoHelper.getImei(""))
                .setIMSI(DeviceInfoHelper.getImsi(""))
                .setMAC(DeviceInfoHelper.getMac())
                .setBuildModel(android.os.Build.MODEL)
                .setOAID(mContext.getManager(OAIDManager::class.java).getOAID())
            ostarSdk.init(mContext.rootContext)

            val q16 = getQImei()
            val q36 = getQImei36()

            // The stored pair is reused only if the SDK accepts it and both values are non-blank;
            // for example, q36 = "  " forces a network request.
            if (ostarSdk.isOstarValid(q16,q36) && q16!=null && q36!=null && !q16.isBlank() && !q36.isBlank()){

                updateQImeiCache(q16,q36)

            } else {
                requestQ36FromTmeProxy()
            }

        }

    }

    /**
     * Must run before any other method, since all delegates and calls read mContext.
     */
    override fun onCreate(context: RuntimeContext) {
        this.mContext = context
    }

    override fun onDestroy(context: RuntimeContext) {
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    /**
     * Sends the audit SDK's event to the proxy. It is a no-op until initOStarAudit has stored an
     * instance, and overTime works as in requestQ36FromTmeProxy.
     */
    fun reportAudit(overTime:Long?=null){
        cheetahSDKInstance?.let { cheetahSDKInstance->

            val event = cheetahSDKInstance.event ?: return@let

            val timeStamp = if (overTime==null) System.currentTimeMillis() /1000 else overTime
            val sign = strToMd5Str("$paramAppId$ostarAppKey$timeStamp")

            val reportRequestBody = ReportAuditRequest(
                paramAppValue,
                PARAM_VALUE_OS,
                event
            )
            val tempByteArray = try {
                JsonParser.toJson(reportRequestBody)
                    ?.toByteArray(Charsets.UTF_8)
            }catch (e:Throwable){
                L.warn(TAG,"[reportAudit] contentByte is null")
                null
            }

            if (tempByteArray!=null) {
                val request = MusicRequestFactory.create(TME_TRPC_RELEASE_HOST).apply {
                    this.setMethod(1)
                    this.setRetryCount(3)
                    this.addHeader(HEADER_KEY_CONTENT_TYPE, HEADER_VALUE_CONTENT_TYPE)
                    this.addHeader(HEADER_KEY_APP_ID, paramAppId)
                    this.addHeader(HEADER_KEY_TIMESTAMP, timeStamp.toString())
                    this.addHeader(HEADER_KEY_SIGN,sign)
                    this.addHeader(HEADER_KEY_SERVICE, HEADER_VALUE_SERVICE)
                    this.addHeader(HEADER_KEY_METHOD, HEADER_VALUE_METHOD_EVENT_REPORT)
                    this.setBody(tempByteArray)
                }
                request.execute(object : OnResultListener {
                    override fun onResult(musicResponse: NetworkResponse?) {
                        musicResponse?.getBody()?.let {
                            val response = JsonParser.fromJson(it,TMECommonResp::class.java)
                            // Success is only logged; nothing else changes.
                            if (response != null && response.code == CODE_SUCCESS){
                                L.info(TAG,"[reportAudit] request success")
                            } else if (overTime == null && response != null && response.code == CODE_INVALID_SIGN){
                                val newTimeStamp = response.timestamp
                                L.error(TAG,"[reportAudit] outer request failure, sign invalid, timestamp is: $newTimeStamp")
                                reportAudit(newTimeStamp)
                            } else {
                                L.error(TAG,"[reportAudit] outer request failure, code is: ${response?.code}")
                            }

                        }
                    }
                })

            }

        }
    }

    /**
     * Public entry that stores both identifiers in memory and preferences, adds qimei36 to the
     * common request parameters, passes the pair and SDK version to BeaconReport, and then
     * schedules the audit SDK. Each call schedules another audit init.
     */
    fun updateQImeiCache(qImei:String?, qImei36:String?){
        L.info(TAG,"[updateQImei] QIMEI: $qImei")
        L.info(TAG,"[updateQImei] QIMEI36: $qImei36")

         updateQImei36(qImei36)

         updateQImei(qImei)

        // The value is put even when null.
        CommonParamPacker.getInstance().put("qimei36", qImei36)

        BaseContext.instance().getManager(BeaconManager::class.java)
        BeaconReport.getInstance().setOstar(
            qImei,
            qImei36
        )
        val ostarSdk = OstarSDK.getInstance(beaconAppKey)
        BeaconReport.getInstance().setOstarSdkVersion(ostarSdk.sdkVersion)
        initOStarAudit(qImei,qImei36)

    }

    /**
     * JSON body of the GetQimei call, serialised with the keys app, os and qimeiParams.
     */
    data class Q36Request(
        @SerializedName("app")
        private val appType:Int,
        @SerializedName("os")
        private val osType:Int,
        @SerializedName("qimeiParams")
        private val qimeiParams:Any?
    )

    /**
     * Inner GetQimei result parsed from the envelope's data string; a missing code defaults to -1,
     * so it is not taken as success.
     */
    data class Q36MethodResp(
        @SerializedName("code")
        val code:Int = -1,
        @SerializedName("msg")
        private val msg:String? = null,
        @SerializedName("data")
        val data:Q36MethodInnerResp? = null
    )

    /**
     * Identifier pair returned by the proxy and passed to updateQImeiCache.
     */
    data class Q36MethodInnerResp(
        @SerializedName("q16")
        val q16:String? = null,
        @SerializedName("q36")
        val q36:String? = null
    )

    /**
     * JSON body of the EventReport call, carrying the audit SDK's event string.
     */
    data class ReportAuditRequest(
        @SerializedName("app")
        private val appType:Int,
        @SerializedName("os")
        private val osType:Int,
        @SerializedName("event")
        private val event:String?
    )

    /**
     * Outer proxy envelope shared by both calls. data holds the inner JSON as a string, and
     * timestamp is used to re-sign after CODE_INVALID_SIGN.
     */
    data class TMECommonResp(
        @SerializedName("code")
        val code:Int = -1,
        @SerializedName("msg")
        private val msg:String? = null,
        @SerializedName("data")
        val data:String? = null,
        @SerializedName("timestamp")
        val timestamp:Long? = null
    )

}
