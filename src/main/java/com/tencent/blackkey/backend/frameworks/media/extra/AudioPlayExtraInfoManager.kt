/*
 * Binds play extra info to the id AudioPlayExtraInfo and version 2, which names its folder;
 * nothing here starts a file load.
 */
package com.tencent.blackkey.backend.frameworks.media.extra

import com.tencent.blackkey.backend.adapters.ipc.annotations.PlayProcess
import com.tencent.blackkey.backend.frameworks.statistics.path.PlayExtraInfo

@PlayProcess
class AudioPlayExtraInfoManager : ExtraInfoManager<PlayExtraInfo>() {

    override val dataVersion = 2
    override val id = "AudioPlayExtraInfo"
}
