/*
 * Holds the QQ, WeChat and Douban SDK wrappers for one runtime context. onCreate stores the
 * context first and then builds each wrapper. The two app ids come from manifest arguments whose
 * delegates read mContext.rootContext. The three api properties are lateinit, so reading them
 * before onCreate, for example from WXPayEntryActivity, throws. onDestroy releases nothing.
 */
package com.tencent.blackkey.backend.adapters

import com.tencent.blackkey.backend.adapters.qq.QqApi
import com.tencent.blackkey.backend.adapters.wechat.WechatApi
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.tme.platform.inject.contracts.ManifestArg
import com.tencent.tme.platform.inject.contracts.ManifestArgStringDelegate
import com.tencent.tme.platform.inject.contracts.ManifestArgType
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent

class SnsApiManager : IManager {

    lateinit var qqApi: QqApi
    lateinit var wxApi: WechatApi
    lateinit var doubanApi: com.tencent.blackkey.backend.adapters.douban.DoubanApi
    private lateinit var mContext: RuntimeContext
    @ManifestArg(name = "platform_qq_app_id", type = ManifestArgType.String, description = "the app's QQ Connect app id")
    private val platformQqAppId: String by ManifestArgStringDelegate {
        mContext.rootContext
    }
    @ManifestArg(name = "platform_wechat_app_id", type = ManifestArgType.String, description = "the app's WeChat app id")
    private val platformWechatAppId: String by ManifestArgStringDelegate {
        mContext.rootContext
    }

    override fun onCreate(mContext: RuntimeContext) {
        // Assigned before the ids are read on the next lines, because their delegate lambdas read
        // mContext.
        this.mContext = mContext
        qqApi = QqApi(mContext.rootContext, platformQqAppId)
        // WechatApi receives the RuntimeContext itself, while the QQ and Douban wrappers receive
        // rootContext.
        wxApi = WechatApi(mContext, platformWechatAppId)
        doubanApi = com.tencent.blackkey.backend.adapters.douban.DoubanApi(mContext.rootContext)
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    override fun onDestroy(mContext: RuntimeContext) {

    }
}
