package com.tencent.tws.api;

/**
 * Receives the watch's barometer readings that BerometerManager requests: the reading as text and
 * the request's result code.
 */
public interface Berometerlistener {
    void BerometerResultReceive(String barometerStr, int result);
}
