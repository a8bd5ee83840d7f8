/*
 * Action-name prefixes that separate WNS pushes, third-party OEM pushes and third-party activity
 * launches.
 */
package com.tencent.tme.platform.push.contracts

object PushConstants {
    const val PUSH_ACTION_PREFIX_WNS = "wns.push.to"
    const val PUSH_ACTION_PREFIX_OEM = "third.party.push.to"
    const val PUSH_ACTION_PREFIX_ACTIVITY = "third.party.activity.to"
}
