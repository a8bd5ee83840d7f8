/*
 * Stand-in for an exception of the watch companion SDK (not part of this build): the watch
 * service is not bound.
 */
package com.tencent.tws.api;

public class TwsServiceUnbindedException extends Exception {

    public TwsServiceUnbindedException(String message) {
        super(message);
    }
}
