package com.tencent.qqmusic.module.ipcframework.exception;

/**
 * A call through the IPC bridge failed.
 */
public class IPCException extends Exception {

    public IPCException() {
        super();
    }

    public IPCException(String message) {
        super(message);
    }

    public IPCException(Throwable cause) {
        super(cause);
    }
}
