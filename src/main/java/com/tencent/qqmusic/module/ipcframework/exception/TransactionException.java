package com.tencent.qqmusic.module.ipcframework.exception;

/**
 * The transaction of the IPC bridge failed.
 */
public class TransactionException extends IPCException {

    public TransactionException(Throwable cause) {
        super(cause);
    }
}
