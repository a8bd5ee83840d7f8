/*
 * Stand-in for the binder interface of the watch companion's pass-through service
 * (com.tencent.tws.commonbusiness.PassThroughService, an app of its own, not part of this build):
 * the calls that the app makes, written as an AIDL interface with its Stub and Proxy.
 */
package com.tencent.tws.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPassThroughService extends IInterface {

    long sendData(String packageName, byte[] data, String targetPackageName) throws RemoteException;

    boolean regDataRecver(String packageName) throws RemoteException;

    boolean unRegDataRecver(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IPassThroughService {
        private static final String DESCRIPTOR = "com.tencent.tws.api.IPassThroughService";
        static final int TRANSACTION_sendData = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_regDataRecver = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unRegDataRecver = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPassThroughService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPassThroughService) {
                return (IPassThroughService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_sendData:
                    data.enforceInterface(DESCRIPTOR);
                    long id = sendData(data.readString(), data.createByteArray(), data.readString());
                    reply.writeNoException();
                    reply.writeLong(id);
                    return true;
                case TRANSACTION_regDataRecver:
                    data.enforceInterface(DESCRIPTOR);
                    boolean reg = regDataRecver(data.readString());
                    reply.writeNoException();
                    reply.writeInt(reg ? 1 : 0);
                    return true;
                case TRANSACTION_unRegDataRecver:
                    data.enforceInterface(DESCRIPTOR);
                    boolean unreg = unRegDataRecver(data.readString());
                    reply.writeNoException();
                    reply.writeInt(unreg ? 1 : 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements IPassThroughService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public long sendData(String packageName, byte[] bytes, String targetPackageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeByteArray(bytes);
                    data.writeString(targetPackageName);
                    remote.transact(TRANSACTION_sendData, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean regDataRecver(String packageName) throws RemoteException {
                return call(TRANSACTION_regDataRecver, packageName);
            }

            @Override
            public boolean unRegDataRecver(String packageName) throws RemoteException {
                return call(TRANSACTION_unRegDataRecver, packageName);
            }

            private boolean call(int code, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
