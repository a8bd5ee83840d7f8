package com.tencent.qqmusic.module.ipcframework.toolbox;

import android.os.RemoteException;

import com.tencent.qqmusic.module.ipcframework.core.IPCData;

/**
 * Carries IPC data to the other side and back (BinderBridge).
 */
public interface ITransactor {
    IPCData transact(IPCData data) throws RemoteException;

    /** sends without waiting for an answer **/
    void oneWayTransact(IPCData data) throws RemoteException;
}
