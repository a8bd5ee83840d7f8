package com.tencent.blackkey.backend.api.runtime

import android.app.Activity

/**
 * The page an API call comes from (a deep link, a web view, a Flutter page).
 */
interface RuntimeApi {
    val id: String

    val activity: Activity

    val caller: RuntimeScopeManager.ScopeKind
}
