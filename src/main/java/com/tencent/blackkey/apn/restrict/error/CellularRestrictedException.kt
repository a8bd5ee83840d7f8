package com.tencent.blackkey.apn.restrict.error

/** The request was stopped because the user restricted this use of the mobile network. */
typealias CellularRestrictedException = com.tencent.blackkey.apn.restrict.exception.NetworkRestrictedException
