package lib.cyclone.core.config.hook

import com.tencent.qqmusicplayerprocess.network.param.CommonParamPacker

/**
 * Called before each module request to bring the common parameters up to date. Each fill step
 * answers whether it wrote anything; device parameters include the app id, login parameters the
 * user's keys.
 */
interface CycloneRequestHook {
    fun isEnabled(): Boolean = true

    fun addTmeAppId(): Boolean = false

    fun updateUserInfo(): Boolean = false

    fun fillDeviceParams(): Boolean = addTmeAppId()

    fun fillLoginParams(): Boolean = updateUserInfo()

    fun fillNetworkParams(): Boolean = false

    fun fillUidParam(): Boolean = false

    fun putParam(k: String, v: String?) {
        CommonParamPacker.getInstance().put(k, v)
    }
}
