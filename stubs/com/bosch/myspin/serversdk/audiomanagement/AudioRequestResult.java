// Stand-in for the Bosch mySPIN server SDK: the answer to an audio channel request.
package com.bosch.myspin.serversdk.audiomanagement;

public enum AudioRequestResult {
    NoError, Rejected
}
