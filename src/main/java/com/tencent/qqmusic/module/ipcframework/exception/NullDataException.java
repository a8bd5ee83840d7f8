package com.tencent.qqmusic.module.ipcframework.exception;

/**
 * A call through the IPC bridge had no data to send or got none back.
 */
public class NullDataException extends IPCException {

    public NullDataException() {
        super("Null data.");
    }
}
