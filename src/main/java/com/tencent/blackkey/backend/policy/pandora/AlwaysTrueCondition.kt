/*
 * A PandoraEx Condition whose isMet check returns true on every call.
 */
package com.tencent.blackkey.backend.policy.pandora

import com.tencent.qmethod.pandoraex.api.Condition

internal object AlwaysTrueCondition : Condition {
    override fun isMet(): Boolean {
        return true
    }
}
