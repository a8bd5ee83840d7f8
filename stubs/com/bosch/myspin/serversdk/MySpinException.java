// Stand-in for the Bosch mySPIN server SDK (car head-unit link, a device that is not here): the error
// its calls throw when no head unit is connected.
package com.bosch.myspin.serversdk;

public class MySpinException extends Exception {
    public MySpinException(String message) {
        super(message);
    }
}
