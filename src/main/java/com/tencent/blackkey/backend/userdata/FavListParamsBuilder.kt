/*
 * Fills the favorite-list request parameters with bizType 1 and the uin read from UserManager at
 * the moment the builder runs, not when the object is created.
 */
package com.tencent.blackkey.backend.userdata

import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.utils.JsonRequestParams

internal object FavListParamsBuilder : (JsonRequestParams.Params.Builder) -> Unit {
    override fun invoke(b: JsonRequestParams.Params.Builder) {
        b.put("bizType", 1)
        b.put("uin", BaseContext.get().getManager(UserManager::class.java).uin())
    }
}
