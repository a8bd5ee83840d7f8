package com.tencent.blackkey.backend.frameworks.share.exception

import com.tencent.blackkey.backend.frameworks.share.destination.ShareDestination

/**
 * The app that a share goes to is not installed.
 */
class ClientNotInstalledException(message: String, val destination: ShareDestination) : Exception(message)
