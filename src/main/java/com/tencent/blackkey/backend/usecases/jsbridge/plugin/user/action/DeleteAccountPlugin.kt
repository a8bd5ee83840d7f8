package com.tencent.blackkey.backend.usecases.jsbridge.plugin.user.action

import com.tencent.blackkey.backend.frameworks.jsbridge.ActionWebViewPlugin
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import io.reactivex.Single
import org.json.JSONObject

/**
 * The account page's "deleteAccount": once the page has had the account deleted, the app signs
 * the user out; the page hears an empty result.
 */
class DeleteAccountPlugin : ActionWebViewPlugin.Action {
    override fun run(plugin: ActionWebViewPlugin, vettelWebViewId: String, vararg args: String): Single<JSONObject> =
        Single.fromCallable {
            BaseContext.get().getManager(UserManager::class.java).logout()
            ActionWebViewPlugin.emptyResult
        }
}
