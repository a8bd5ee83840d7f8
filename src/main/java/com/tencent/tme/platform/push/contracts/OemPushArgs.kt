/*
 * Declares private String fields named after OEM push credentials for Xiaomi, OPPO, vivo and
 * Huawei. Each field is empty and marked @Deprecated.
 */
package com.tencent.tme.platform.push.contracts

class OemPushArgs {
    @Deprecated("仅占位用")
    private val MIUI_APP_ID: String = ""

    @Deprecated("仅占位用")
    private val MIUI_APP_KEY: String = ""

    @Deprecated("仅占位用")
    private val OPPO_APP_ID: String = ""

    @Deprecated("仅占位用")
    private val OPPO_APP_KEY: String = ""

    @Deprecated("仅占位用")
    private val comVivoPushAppId: String = ""

    @Deprecated("仅占位用")
    private val comVivoPushAppKey: String = ""

    /**
     * The Huawei pair is a host and a scheme rather than an id and a key.
     */
    @Deprecated("仅占位用")
    private val huawei_push_host: String = ""

    @Deprecated("仅占位用")
    private val huawei_push_scheme: String = ""
}
