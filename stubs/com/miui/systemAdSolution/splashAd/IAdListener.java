// Stand-in for the MIUI system splash ad service's AIDL listener (a system ad service, not rebuilt):
// the interface the service calls back, with the usual local Stub.
package com.miui.systemAdSolution.splashAd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAdListener extends IInterface {
    void onAdError() throws RemoteException;

    void onAdLoaded() throws RemoteException;

    abstract class Stub extends Binder implements IAdListener {
        private static final String DESCRIPTOR = "com.miui.systemAdSolution.splashAd.IAdListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
