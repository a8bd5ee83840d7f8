package com.tencent.blackkey.backend.policy.pandora

import e.n.n.a.a.g_2

/**
 * A single stateless instance whose check returns true on every call, with no inputs.
 */
internal object AlwaysTrueCondition : g_2 {
    override fun a(): Boolean {
        return true
    }
}
