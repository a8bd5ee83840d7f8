package com.tencent.blackkey.backend.frameworks.login

/**
 * The sign-in settings of the app, bound in ModularConfigMapping. Nothing in the app asks it for
 * anything yet, so it names no members.
 */
interface LoginConfig
