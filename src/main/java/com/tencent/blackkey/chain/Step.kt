package com.tencent.blackkey.chain

import com.tencent.blackkey.bootstrap.InitStep

/** The step an init chain link creates: an InitStep of the Bootstrap. */
typealias Step = InitStep
