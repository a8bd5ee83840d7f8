/* Stand-in for the Bosch mySPIN server SDK (proprietary, not served): audio focus callbacks of the head unit. */
package com.bosch.myspin.serversdk;

import com.bosch.myspin.serversdk.audiomanagement.AudioRequestResult;
import com.bosch.myspin.serversdk.audiomanagement.AudioStatus;
import com.bosch.myspin.serversdk.audiomanagement.AudioType;

public interface AudioFocusListener {
    void onAudioFocusChanged(AudioType audioType, AudioStatus audioStatus, AudioRequestResult audioRequestResult);
}
