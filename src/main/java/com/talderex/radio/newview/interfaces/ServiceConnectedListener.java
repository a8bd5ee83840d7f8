/*
 * Callback with one method, call(), that takes no arguments and returns nothing.
 */
package com.talderex.radio.newview.interfaces;

public interface ServiceConnectedListener {
    void call();
}
