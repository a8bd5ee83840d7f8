/*
 * Passes one name/value pair to the remote service's setExtraParams on the host's invoker thread.
 * It first fetches the service through getService() and skips the call when that returns null.
 */
package com.tencent.wns.client;

import android.os.RemoteException;

import com.tencent.wns.ipc.IWnsService;

class ExtraParamsTask extends WnsServiceHost.RemoteTask {

    final WnsServiceHost host;
    final String name;
    final String value;

    ExtraParamsTask(WnsServiceHost host, String name, String value) {
        // RemoteTask is an inner class of WnsServiceHost, so its constructor must be bound to the
        // host instance this way.
        host.super();
        this.host = host;
        this.name = name;
        this.value = value;
    }

    @Override
    public void execute() throws RemoteException {
        IWnsService service = host.getService();
        if (service != null) {
            service.setExtraParams(name, value);
        }
    }
}
