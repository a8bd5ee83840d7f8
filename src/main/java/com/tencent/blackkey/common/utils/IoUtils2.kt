package com.tencent.blackkey.common.utils

/** Closing streams quietly: IoUtils. */
typealias IoUtils2 = IoUtils
