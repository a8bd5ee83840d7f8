/* Stand-in for the Bosch mySPIN server SDK (proprietary, not served): the error its calls throw. */
package com.bosch.myspin.serversdk;

public class MySpinException extends Exception {
    public MySpinException(String message) {
        super(message);
    }
}
