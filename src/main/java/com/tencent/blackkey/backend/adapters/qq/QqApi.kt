package com.tencent.blackkey.backend.adapters.qq

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.tencent.blackkey.backend.frameworks.login.error.LoginError
import com.tencent.blackkey.backend.frameworks.login.error.LoginStep
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import io.reactivex.Maybe
import io.reactivex.Single
import org.json.JSONObject

/**
 * Shares to the messenger and its space through the messenger's connect SDK: a completed share emits its response, a cancelled one
 * completes empty, and an error fails with [QqShareException]. Signs in through the messenger as well: the code
 * of its account, or its SDK's error as a [LoginError].
 */
class QqApi(context: Context, appId: String) {

    class QqShareException(val code: Int, message: String?) : Exception(message)

    private val tencent: Tencent = Tencent.createInstance(appId, context.applicationContext)

    fun shareToQQ(activity: Activity, params: Bundle): Maybe<Any> =
        Maybe.create { emitter -> tencent.shareToQQ(activity, params, listener(emitter)) }

    fun shareToQzone(activity: Activity, params: Bundle): Maybe<Any> =
        Maybe.create { emitter -> tencent.shareToQzone(activity, params, listener(emitter)) }

    fun login(activity: Activity?): Single<String> = Single.create { emitter ->
        tencent.login(activity, "all", object : IUiListener {
            override fun onComplete(response: Any?) {
                emitter.onSuccess((response as JSONObject).getString("code"))
            }

            override fun onError(error: UiError) {
                emitter.onError(LoginError(LoginStep.STEP_UNKNOWN, error.errorCode, error.errorMessage))
            }

            override fun onCancel() {
                emitter.onError(LoginError(LoginStep.STEP_UNKNOWN, -1, "cancelled"))
            }
        })
    }

    private fun listener(emitter: io.reactivex.MaybeEmitter<Any>) = object : IUiListener {
        override fun onComplete(response: Any?) {
            emitter.onSuccess(response ?: Unit)
        }

        override fun onError(error: UiError) {
            emitter.onError(QqShareException(error.errorCode, error.errorMessage))
        }

        override fun onCancel() {
            emitter.onComplete()
        }
    }
}
