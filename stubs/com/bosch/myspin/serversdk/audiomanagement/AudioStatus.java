/* Stand-in for the Bosch mySPIN server SDK (proprietary, not served): state of a head-unit audio channel. */
package com.bosch.myspin.serversdk.audiomanagement;

public enum AudioStatus {
    Open, Closed
}
