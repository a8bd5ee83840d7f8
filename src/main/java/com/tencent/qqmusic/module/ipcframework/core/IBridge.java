package com.tencent.qqmusic.module.ipcframework.core;

import com.tencent.qqmusic.module.ipcframework.exception.IPCException;

/**
 * Carries IPCData to the other side: pack readies a call, transact sends it and brings back the
 * answer, unpack reads the answer.
 */
public interface IBridge {
    IPCData pack(IPCData send) throws IPCException;

    IPCData transact(IPCData send) throws IPCException;

    IPCData unpack(IPCData response) throws IPCException;
}
