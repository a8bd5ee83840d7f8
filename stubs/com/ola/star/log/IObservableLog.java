/*
 * Stand-in for the device-id (QIMEI) SDK's log observer (the SDK is not served).
 */
package com.ola.star.log;

public interface IObservableLog {
    void onLog(String s);
}
