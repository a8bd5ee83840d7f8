// Stand-in for the Bosch mySPIN server SDK: the state of a head-unit audio channel.
package com.bosch.myspin.serversdk.audiomanagement;

public enum AudioStatus {
    Open, Closed
}
