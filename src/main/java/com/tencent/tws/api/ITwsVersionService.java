/*
 * Stand-in for the binder interface of the watch companion's API-version service (an app of its
 * own, not part of this build): the one call that TwsApiConnector makes, written as an AIDL
 * interface with its Stub and Proxy.
 */
package com.tencent.tws.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callers get an instance through Stub.asInterface on the service's binder; a remote call waits
 * for the binder reply and throws RemoteException when the transaction fails.
 */
public interface ITwsVersionService extends IInterface {

    ApiVersionResult getTwsApiVersion(String apiName) throws RemoteException;

    abstract class Stub extends Binder implements ITwsVersionService {
        /**
         * The Proxy writes this interface token and onTransact checks it with enforceInterface,
         * which throws SecurityException when the two sides disagree.
         */
        private static final String DESCRIPTOR = "com.tencent.tws.api.ITwsVersionService";
        static final int TRANSACTION_getTwsApiVersion = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder living in this process returns its own Stub, so calls
         * skip parceling. Any other binder is wrapped in a Proxy.
         */
        public static ITwsVersionService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITwsVersionService) {
                return (ITwsVersionService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getTwsApiVersion) {
                data.enforceInterface(DESCRIPTOR);
                ApiVersionResult result = getTwsApiVersion(data.readString());
                // The reply layout that the Proxy reads back is the exception header, then 1
                // followed by the parceled result, or 0 alone for a null result.
                reply.writeNoException();
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, 0);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            // Codes other than the one call go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements ITwsVersionService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public ApiVersionResult getTwsApiVersion(String apiName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(apiName);
                    remote.transact(TRANSACTION_getTwsApiVersion, data, reply, 0);
                    reply.readException();
                    // A 0 marker means the service returned null, so nothing more is read.
                    return reply.readInt() != 0 ? ApiVersionResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
