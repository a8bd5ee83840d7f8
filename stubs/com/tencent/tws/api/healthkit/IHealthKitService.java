/*
 * Stand-in for the binder interface of the watch companion's health service (an app of its own,
 * not part of this build): the calls that the app makes, written as an AIDL interface with its
 * Stub and Proxy.
 */
package com.tencent.tws.api.healthkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHealthKitService extends IInterface {

    RequestHealthResult startHeartRateBPM(String packageName) throws RemoteException;

    void stopHeartRateBPM(String packageName) throws RemoteException;

    RequestHealthResult getPedometerHistory(String packageName, long startTime, long endTime) throws RemoteException;

    RequestHealthResult getPedometerPeriod(String packageName, int days) throws RemoteException;

    abstract class Stub extends Binder implements IHealthKitService {
        private static final String DESCRIPTOR = "com.tencent.tws.api.healthkit.IHealthKitService";
        static final int TRANSACTION_startHeartRateBPM = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stopHeartRateBPM = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getPedometerHistory = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPedometerPeriod = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHealthKitService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IHealthKitService) {
                return (IHealthKitService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            RequestHealthResult result;
            switch (code) {
                case TRANSACTION_startHeartRateBPM:
                    data.enforceInterface(DESCRIPTOR);
                    result = startHeartRateBPM(data.readString());
                    break;
                case TRANSACTION_stopHeartRateBPM:
                    data.enforceInterface(DESCRIPTOR);
                    stopHeartRateBPM(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getPedometerHistory:
                    data.enforceInterface(DESCRIPTOR);
                    result = getPedometerHistory(data.readString(), data.readLong(), data.readLong());
                    break;
                case TRANSACTION_getPedometerPeriod:
                    data.enforceInterface(DESCRIPTOR);
                    result = getPedometerPeriod(data.readString(), data.readInt());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            reply.writeTypedObject(result, 0);
            return true;
        }

        private static final class Proxy implements IHealthKitService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private RequestHealthResult call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readTypedObject(RequestHealthResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private Parcel start(String packageName) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(packageName);
                return data;
            }

            @Override
            public RequestHealthResult startHeartRateBPM(String packageName) throws RemoteException {
                return call(TRANSACTION_startHeartRateBPM, start(packageName));
            }

            @Override
            public void stopHeartRateBPM(String packageName) throws RemoteException {
                Parcel data = start(packageName);
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(TRANSACTION_stopHeartRateBPM, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public RequestHealthResult getPedometerHistory(String packageName, long startTime, long endTime) throws RemoteException {
                Parcel data = start(packageName);
                data.writeLong(startTime);
                data.writeLong(endTime);
                return call(TRANSACTION_getPedometerHistory, data);
            }

            @Override
            public RequestHealthResult getPedometerPeriod(String packageName, int days) throws RemoteException {
                Parcel data = start(packageName);
                data.writeInt(days);
                return call(TRANSACTION_getPedometerPeriod, data);
            }
        }
    }
}
