/*
 * Contract for injected handlers that try to handle an Intent for an Activity: handle emits true
 * when the Intent was handled and false otherwise, with create and destroy callbacks.
 */
package com.tencent.tme.platform.intenthandler.contracts

import android.app.Activity
import android.content.Intent
import com.tencent.tme.platform.inject.contracts.IInjectMulti
import com.tencent.tme.platform.inject.contracts.NeedInject
import io.reactivex.Single

@NeedInject
interface IIntentHandlerInject : IInjectMulti {
    /**
     * 处理 Intent，如果没有处理就返回 false
     */
    fun handle(activity: Activity, intent: Intent): Single<Boolean>

    fun onCreate(activity: Activity)

    fun onDestroy()
}
