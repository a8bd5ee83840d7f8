/*
 * Adds account fields to the shared statistics values. Each fillCommonValues call fetches
 * UserManager from the runtime, writes its uin under "_uid", then maps the current user's account
 * type to a StatAccountSource and writes that source's serverValue under "_account_source".
 * onInjected does nothing, and no state is kept between calls.
 */
package com.tencent.blackkey.backend.injects

import android.content.Context
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.frameworks.login.persistence.AccountType
import com.tencent.blackkey.backend.frameworks.statistics.CommonValueInject
import com.tencent.blackkey.backend.frameworks.statistics.StatAccountSource
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.tme.platform.inject.contracts.Injector

@Injector
class StatCommonValueInjector : CommonValueInject {

    override fun onInjected(context: Context) {
    }

    override fun fillCommonValues(context: Context, map: MutableMap<String, String>) {
        val userManager = FrameworkRuntime.from(context).getManager(UserManager::class.java)
        map["_uid"] = userManager.uin()
        // The when has no else branch, so it must cover every AccountType constant as well as
        // null; a missing user yields null here.
        val statAccountSource = when (userManager.user()?.type) {
            AccountType.WECHAT -> StatAccountSource.Wechat
            AccountType.PHONE -> StatAccountSource.Phone
            AccountType.QQ -> StatAccountSource.Qq
            AccountType.DouBan -> StatAccountSource.Douban
            null -> null
        }
        // With no user the value falls back to 0, so a logged-out session writes "_account_source"
        // = "0"; otherwise the chosen source's serverValue is written as a decimal string.
        map["_account_source"] = (statAccountSource?.serverValue ?: 0).toString()
    }
}
