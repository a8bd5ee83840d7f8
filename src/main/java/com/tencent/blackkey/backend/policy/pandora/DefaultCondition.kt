package com.tencent.blackkey.backend.policy.pandora

import com.tencent.qmethod.pandoraex.api.Condition

/**
 * The condition PandoraEx starts with, while its rules are not yet configured: not met, so no
 * guarded call counts as allowed until PandoraManager sets AlwaysTrueCondition after updateConfig.
 */
internal class DefaultCondition : Condition {
    override fun isMet(): Boolean {
        return false
    }
}
