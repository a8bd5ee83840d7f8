package com.tencent.blackkey.backend.adapters.login

import com.tencent.blackkey.backend.frameworks.login.LoginConfig

/**
 * The app's LoginConfig (see ModularConfigMapping).
 */
class LoginAdapter : LoginConfig
