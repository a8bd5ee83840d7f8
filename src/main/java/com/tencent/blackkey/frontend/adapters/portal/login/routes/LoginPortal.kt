package com.tencent.blackkey.frontend.adapters.portal.login.routes

import lib.common.portal.Portal

/**
 * The sign-in entry of the app.
 */
class LoginPortal : Portal {
    override val name: String = "login"
}
