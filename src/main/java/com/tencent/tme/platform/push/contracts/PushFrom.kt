/*
 * Lists push sources: WNS plus the OEM vendors, with UnknownOEM as the fallback.
 */
package com.tencent.tme.platform.push.contracts

enum class PushFrom {
    WNS,
    UnknownOEM,
    XiaoMi,
    Oppo,
    Vivo,
    Huawei;

    companion object {
        /**
         * Each type code is a single bit: 1 is XiaoMi, 2 Huawei, 4 Oppo and 8 Vivo. Any other
         * value, including 0 or a combination such as 3, maps to UnknownOEM.
         */
        fun fromThirdPartyPush(type: Int): PushFrom = when (type) {
            1 -> XiaoMi
            2 -> Huawei
            4 -> Oppo
            8 -> Vivo
            else -> UnknownOEM
        }
    }
}
