/* Stand-in for the Bosch mySPIN server SDK (proprietary, not served): the head unit's audio channels. */
package com.bosch.myspin.serversdk.audiomanagement;

public enum AudioType {
    Main, Announcement
}
