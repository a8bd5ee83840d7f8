package com.tencent.blackkey.backend.frameworks.media.extra

import com.tencent.blackkey.backend.adapters.ipc.annotations.PlayProcess
import com.tencent.blackkey.backend.frameworks.statistics.path.PlayExtraInfo

@PlayProcess
class RadioSessionExtraInfoManager : ExtraInfoManager<PlayExtraInfo>() {
    override val id: String = "AudioSessionPlayExtraInfoManager"
    override val dataVersion: Int = 1
}
