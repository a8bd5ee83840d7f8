/* Stand-in for the Bosch mySPIN server SDK (proprietary, not served): outcome of an audio focus request. */
package com.bosch.myspin.serversdk.audiomanagement;

public enum AudioRequestResult {
    NoError, Rejected
}
