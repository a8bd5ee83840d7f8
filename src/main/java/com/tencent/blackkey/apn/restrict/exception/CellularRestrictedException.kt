package com.tencent.blackkey.apn.restrict.exception

/** The request was stopped because the user restricted this use of the mobile network. */
typealias CellularRestrictedException = NetworkRestrictedException
