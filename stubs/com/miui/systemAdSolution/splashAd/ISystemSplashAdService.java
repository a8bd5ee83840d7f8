// Stand-in for the MIUI system splash ad service's AIDL interface (a system ad service, not rebuilt):
// only a service in this process can be reached; the system service itself is not here.
package com.miui.systemAdSolution.splashAd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISystemSplashAdService extends IInterface {
    boolean requestSplashAd(String packageName, IAdListener listener) throws RemoteException;

    void cancelSplashAd(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements ISystemSplashAdService {
        private static final String DESCRIPTOR = "com.miui.systemAdSolution.splashAd.ISystemSplashAdService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISystemSplashAdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISystemSplashAdService) {
                return (ISystemSplashAdService) local;
            }
            throw new IllegalStateException("the MIUI system splash ad service is not available");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
