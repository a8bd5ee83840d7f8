/*
 * Callback contract for reporting that playback completed or failed.
 */
package com.talderex.radio.newview.utils;

public interface IPlayerProvider {
    void doComplete();
    void doError();
}
