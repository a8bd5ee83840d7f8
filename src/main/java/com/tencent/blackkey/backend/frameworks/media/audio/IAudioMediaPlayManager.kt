/*
 * Audio play-manager contract that extends IMediaPlayManager with radio playback: starting a radio
 * and getting a MediaPlayResponse, changing a radio's action, asking for more radio items, and
 * exposing the radio event dispatcher.
 */
package com.tencent.blackkey.backend.frameworks.media.audio

import com.tencent.blackkey.backend.frameworks.media.IMediaPlayManager
import com.tencent.blackkey.backend.frameworks.media.MediaPlayResponse
import com.tencent.blackkey.backend.frameworks.media.audio.radio.IRadioEventDispatcher
import com.tencent.blackkey.common.frameworks.moduler.Import
import proguard.annotation.Keep

@Import(defaultImpl = AudioMediaPlayManager::class)
@Keep
interface IAudioMediaPlayManager : IMediaPlayManager {
    val radioEventDispatcher: IRadioEventDispatcher

    fun mediaRequest(request: RadioPlayRequest): MediaPlayResponse

    fun mediaRequest(request: ChangeRadioActionRequest)

    fun requestMoreRadio()
}
