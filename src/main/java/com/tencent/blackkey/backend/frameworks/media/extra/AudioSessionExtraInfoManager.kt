/*
 * Stores audio-session extra info under its id and version 1; raising the version moves reads and
 * writes to a new folder.
 */
package com.tencent.blackkey.backend.frameworks.media.extra

import com.tencent.blackkey.backend.adapters.ipc.annotations.PlayProcess
import com.tencent.blackkey.backend.frameworks.statistics.path.AudioSessionExtraInfo

@PlayProcess
class AudioSessionExtraInfoManager : ExtraInfoManager<AudioSessionExtraInfo>() {

    override val dataVersion = 1
    override val id = "AudioSessionExtraInfoManager"
}
