/*
 * Drives login through UserManager and handles accounts that the server reports as being deleted.
 * login resets any pending state, stores the caller's listener (stateListener, or
 * bindPhoneListener when wxCacheKey is given) and passes a result only to the listener that is
 * still current. handleCancelAccountDelete stores the login data and type for the cooling-off and
 * deletion codes; for cooling-off it also fails the login listener and returns a Completable that
 * stays pending until cancelCoolingOff resolves it. cancelCoolingOff and resetAccount send the
 * stored data to the server and clear it on success.
 */
package com.tencent.blackkey.backend.user

import com.google.gson.JsonObject
import com.tencent.blackkey.backend.adapters.login.LoginErrorMapper
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.frameworks.login.error.LoginError
import com.tencent.blackkey.backend.frameworks.login.error.LoginStep
import com.tencent.blackkey.backend.frameworks.login.model.LoginData
import com.tencent.blackkey.backend.frameworks.login.persistence.AccountType
import com.tencent.blackkey.backend.frameworks.network.RequestBuilder
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import org.json.JSONObject

class MOOLoginManager : IManager {

    companion object {
        const val TAG = "MOOLoginManager"

        // 成功
        const val ERROR_CODE_SUCCESS = 0

        // 不再等待取消注销，结束挂起的回调
        const val ERROR_CODE_DELETE_ACCOUNT_CANCEL = 27873

        // 客户端请求时在冷静期
        const val ERROR_CODE_COOLING_OFF = 20251

        // 客户端请求时在注销期
        const val ERROR_CODE_ACCOUNT_DELETE = 20252

        const val ERROR_CODE_NO_PHONE_INFO = 20255

        // 无登录信息
        const val ERROR_CODE_NO_LOGIN_DATA = 27874
    }

    // 注销确认：取消注销的回调处理
    private var cancelDeleteEmitter: CompletableEmitter? = null

    /**
     * Gets results of logins started without wxCacheKey; each such login replaces it, and it is
     * cleared once a result is delivered.
     */
    private var stateListener: LoginStateListener? = null

    /**
     * 绑定手机的回调处理，与 stateListener 分开，防止相互影响
     */
    private var bindPhoneListener: LoginStateListener? = null

    /**
     * 登录凭证，处于冷静期或注销期时暂存
     */
    private var loginData: LoginData? = null

    /**
     * 临时记录本次的登录方式，给「取消注销」和「重置账号」时使用
     */
    internal var tempLoginType: AccountType? = null

    /**
     * 根据登录信息中的错误码处理注销状态：冷静期时等待用户选择是否取消注销，其余情况返回错误
     */
    fun handleCancelAccountDelete(
        // 登录信息，取消注销时回传
        loginData: LoginData,

        // 登录方式，取消注销时回传
        tempLoginType: AccountType
    ): Completable = LoginErrorMapper.errorCode(loginData).let { errorCode ->
        L.i(TAG, "onHandleCancelAccountDelete errorCode: $errorCode")
        // Example: 20251 stores the data, fails the listener with result code 2 and returns a
        // pending Completable; 20252 stores the data and errors at once; any other code errors at
        // once. The pending Completable records its emitter only when subscribed, so
        // cancelCoolingOff can resolve it only after that.
        when (errorCode) {
            // 处于冷静期，存下来本次登录，等待用户取消注销
            ERROR_CODE_COOLING_OFF -> {
                // 当前loginData，后续取消注销时使用
                this.loginData = loginData
                // The stored type is later sent as tmeLoginType with the credentials.
                this.tempLoginType = tempLoginType
                // 直接判登录失败
                stateListener?.onLoginFailed(
                    UserManager.LoginResult(
                        2,
                        LoginError(
                            LoginStep.STEP_MODULE_REQUEST,
                            errorCode,
                            "账号处于冷静期"
                        )
                    )
                )
                // 等待用户选择，返回一个只保存回调的 Completable
                Completable.create { emitter -> cancelDeleteEmitter = emitter }
            }
            // 处于注销期，保存登录信息后返回错误
            ERROR_CODE_ACCOUNT_DELETE -> {
                // 当前loginData，后续重置账号时使用
                this.loginData = loginData
                this.tempLoginType = tempLoginType
                // Unlike cooling-off, no emitter is kept here; only resetAccount uses the stored
                // data.
                Completable.error(CgiResponse(null, errorCode))
            }
            // 其他情况，返回错误
            else -> Completable.error(CgiResponse(null, errorCode))
        }
    }

    /**
     * 取消注销
     */
    fun cancelCoolingOff(isActive: Boolean): Single<Int> {
        // Declining fails the pending Completable with 27873 and clears all stored state,
        // returning 0 without any request.
        if (isActive.not()) {
            // 不取消注销，以错误结束等待的回调
            cancelDeleteEmitter?.onError(CgiResponse(null, ERROR_CODE_DELETE_ACCOUNT_CANCEL))
            cancelDeleteEmitter = null
            // 清空登录信息，让用户下次必须再次登录
            loginData = null
            tempLoginType = null
            return Single.just(ERROR_CODE_SUCCESS)
        } else {
            // 请求服务端取消注销
            loginData?.let { loginData ->
                return RequestBuilder.request(method = "music.logoff.logoffServer.CancelAnnul") { params ->
                    params.put(
                        key = "verifyReq",
                        value = JsonObject().apply {
                            // tmeLoginType is added only when a login type was stored, as its
                            // server value in string form.
                            addProperty("authst", loginData.authst)
                            addProperty("uin", loginData.uin)
                            tempLoginType?.let { type -> addProperty("tmeLoginType", type.serverValue.toString()) }
                        }
                    )
                } // 请求
                    .map { pair ->
                        val retCode = pair.component2().retCode // 取出 code
                        // 取消注销成功，释放回调
                        if (retCode == ERROR_CODE_SUCCESS) {
                            // onComplete returns Unit, so the error is logged only when no emitter
                            // is held.
                            cancelDeleteEmitter?.onComplete() ?: L.e(TAG, "cancelDeleteEmitter is null when cancelCoolingOff")
                            // 取消后清空登录信息，让用户下次必须再次登录
                            L.i(TAG, "cancelCoolingOff clear loginData")
                            // State is cleared only on retCode 0; any other code keeps loginData,
                            // so a later call still finds it.
                            this.loginData = null
                            tempLoginType = null
                            cancelDeleteEmitter = null
                        }
                        // The server's retCode goes to the caller unchanged, whether it signals
                        // success or not.
                        return@map retCode
                    }
            } ?: run {
                // 没有登录信息，直接返回错误码
                L.e(TAG, "can not cancelCoolingOff when loginData is null")
                // A missing login is reported as code 27874, not as an error signal.
                return Single.just(ERROR_CODE_NO_LOGIN_DATA)
            }
        }
    }

    /**
     * 使用暂存的登录信息重置账号
     */
    fun resetAccount(): Single<Int> {
        // Uses data saved by handleCancelAccountDelete, which stays until login, a declined or
        // successful cancel, a successful reset, or onDestroy clears it.
        loginData?.let { loginData ->
            return RequestBuilder.request(method = "music.logoff.logoffServer.ResetUser") { params ->
                params.put(
                    "verifyReq", JsonObject().apply {
                        addProperty("authst", loginData.authst)
                        addProperty("uin", loginData.uin)
                        tempLoginType?.let { type -> addProperty("tmeLoginType", type.serverValue.toString()) }
                    }
                )
            } // 请求
                .map { pair ->
                    val retCode = pair.component2().retCode // 取出 code
                    // 重置成功，清除数据
                    if (retCode == ERROR_CODE_SUCCESS) {
                        L.i(TAG, "resetAccount clear loginData")
                        this.loginData = null
                        tempLoginType = null
                    }
                    return@map retCode
                }
        } ?: run {
            // 没有登录信息，直接返回错误码
            L.e(TAG, "can not resetAccount when loginData is null")
            return Single.just(ERROR_CODE_NO_LOGIN_DATA)
        }
    }

    /**
     * 登录入口，这里传的stateListener接收登录结果
     * wxCacheKey 不为空时结果回调给 bindPhoneListener，否则回调给 stateListener
     *
     * @param loginType      登录类型
     * @param handleDelete   是否需要处理注销，透传给 UserManager.login
     * @param stateListener  登录回调
     */
    fun login(
        stateListener: LoginStateListener,
        loginType: AccountType,
        handleDelete: Boolean,
        wxCacheKey: JSONObject? = null
    ) {
        L.i(TAG, "login type: $loginType, handleDelete: $handleDelete")
        // 多次登录时，覆盖之前的状态回调，返回请求中断的回调，释放注销回调
        cancelDeleteEmitter?.onError(CgiResponse(null, ERROR_CODE_DELETE_ACCOUNT_CANCEL))
        // Only the previous stateListener is told, with result code 3, that its login was
        // superseded.
        this.stateListener?.onLoginFailed(
            UserManager.LoginResult(
                3,
                LoginError(LoginStep.STEP_UNKNOWN, -1, "已重新发起登录请求")
            )
        )
        // Clearing before the new login starts keeps cancelCoolingOff and resetAccount from using
        // the previous login's data.
        cancelDeleteEmitter = null
        loginData = null
        tempLoginType = null
        // A bind-phone login uses its own slot, so it does not replace the ordinary login
        // listener.
        if (wxCacheKey == null) {
            this.stateListener = stateListener
        } else {
            bindPhoneListener = stateListener
        }
        // 登录
        val activity = DoubanFMContext.get().topActivityOwner.currentActivity()
        BaseContext.get().getManager(UserManager::class.java)
            .login(
                activity,
                loginType,
                handleDelete,
                wxCacheKey
            ) loginCallback@{ loginResult ->
                // A result from a login that has since been superseded is dropped.
                val currentListener = if (wxCacheKey == null) this.stateListener else bindPhoneListener
                // A slot emptied by onDestroy or by an earlier delivery also fails this reference
                // check.
                if (currentListener !== stateListener) return@loginCallback
                // Only resultCode 1 counts as success; any other code is passed to onLoginFailed
                // unchanged.
                val loginSuccess = loginResult.resultCode == 1
                L.i(
                    TAG,
                    "onLoginCallback loginSuccess: $loginSuccess, isStateListenerNull: ${this@MOOLoginManager.stateListener == null}"
                )
                if (loginSuccess) {
                    if (wxCacheKey == null) {
                        this.stateListener?.onLoginSuccess()
                    } else {
                        bindPhoneListener?.onLoginSuccess()
                    }
                } else {
                    if (wxCacheKey == null) {
                        this.stateListener?.onLoginFailed(loginResult)
                    } else {
                        bindPhoneListener?.onLoginFailed(loginResult)
                    }
                }
                // Emptying the slot means this callback gives each listener at most one result.
                if (wxCacheKey == null) {
                    this@MOOLoginManager.stateListener = null
                } else {
                    bindPhoneListener = null
                }
            }
    }

    override fun onCreate(runtimeContext: RuntimeContext) {

    }

    override fun onDestroy(runtimeContext: RuntimeContext) {
        // 手动销毁登录生命周期，注销回调需要释放
        cancelDeleteEmitter?.onError(CgiResponse(null, ERROR_CODE_DELETE_ACCOUNT_CANCEL))
        // Both listeners are failed with result code 3, not just the active slot, before every
        // field is nulled.
        stateListener?.onLoginFailed(
            UserManager.LoginResult(
                3,
                LoginError(LoginStep.STEP_UNKNOWN, -1, "登录管理器已销毁")
            )
        )
        bindPhoneListener?.onLoginFailed(
            UserManager.LoginResult(
                3,
                LoginError(LoginStep.STEP_UNKNOWN, -1, "登录管理器已销毁")
            )
        )
        cancelDeleteEmitter = null
        stateListener = null
        bindPhoneListener = null
        loginData = null
        tempLoginType = null
    }
}
