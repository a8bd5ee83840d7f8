package com.tencent.blackkey.backend.frameworks.media.audio.action

import android.os.Parcelable

/**
 * An action asked of a playing radio (ChangeRadioActionRequest); the radio carries it out.
 */
interface RadioAction : Parcelable
