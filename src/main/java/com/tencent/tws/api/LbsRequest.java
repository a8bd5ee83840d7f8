/*
 * A Binder interface through which apps send location or weather request packages and register or
 * unregister their weather and location callbacks, keyed by package name. On the client side,
 * Stub.asInterface wraps a remote binder in Proxy, which writes the descriptor token and the
 * arguments into a Parcel and calls transact. On the service side, Stub.onTransact checks the
 * token, reads the arguments in the same order and calls the implementing method. The write order
 * in each Proxy method must match the read order in the matching onTransact case.
 */
package com.tencent.tws.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Lbs请求位置或者天气的API. 
 */
public interface LbsRequest extends IInterface {
    
    /**
     * 发送位置（定位或天气）请求请求包 .
     */
    public void sendWeatherRequest(LBSRequestPackage requestpkg) throws RemoteException;

    /**
     * 注册天气回调消息.
     */
    public void registerWeatherCallBack(String pkgName, IWeatherRequestCallBack callback,
            ILocationRequestCallBack locationRequestCallBack)throws RemoteException;

    /**
     * 取消注册天气回调消息.
     */
    public void unnRegisterWeatherCallBack(String pkgName, IWeatherRequestCallBack callback,
            ILocationRequestCallBack locationRequestCallBack)throws RemoteException;

    /**
     * Service implementations extend this and supply the three methods; the Binder plumbing is
     * handled here.
     */
    public static abstract class Stub extends Binder implements LbsRequest {
        /**
         * Proxy writes this as the interface token, and onTransact checks it with
         * enforceInterface, so both processes must use the identical string.
         */
        private static final String DESCRIPTOR = "com.tencent.tws.api.LbsRequest";

        /**
         * These codes are shared by Proxy and onTransact. Renumbering only one side would route a
         * call to the wrong method.
         */
        static final int TRANSACTION_sendWeatherRequest = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerWeatherCallBack = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unnRegisterWeatherCallBack = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registering the descriptor lets queryLocalInterface in the same process return this
            // object directly.
            attachInterface(this, DESCRIPTOR);
        }

        /*
         * Cast an IBinder object into an com.tencent.tws.api.LbsRequest interface
         */
        public static LbsRequest asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // When the binder lives in this process, the implementation is returned and calls stay
            // plain Java calls; otherwise every call goes through Proxy and transact.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof LbsRequest) {
                return (LbsRequest) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException{
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_sendWeatherRequest: {
                data.enforceInterface(DESCRIPTOR);
                LBSRequestPackage pkg = null;
                // A leading int of 1 means a package follows and 0 means none, so a null request
                // from Proxy arrives here as null.
                if (data.readInt() != 0) {
                    pkg = LBSRequestPackage.CREATOR.createFromParcel(data);
                }
                this.sendWeatherRequest(pkg);
                // Marks the reply as successful, so Proxy's readException returns normally.
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_registerWeatherCallBack: {
                data.enforceInterface(DESCRIPTOR);
                // The reads follow the register write order: package name, weather callback
                // binder, location callback binder.
                String pkgName = data.readString();
                IWeatherRequestCallBack callback =
                        IWeatherRequestCallBack.Stub.asInterface(data
                                .readStrongBinder());
                ILocationRequestCallBack locationRequestCallBack =
                        ILocationRequestCallBack.Stub.asInterface(data
                                .readStrongBinder());
                this.registerWeatherCallBack(pkgName, callback, locationRequestCallBack);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_unnRegisterWeatherCallBack: {
                data.enforceInterface(DESCRIPTOR);
                String pkgName = data.readString();
                IWeatherRequestCallBack callback =
                        IWeatherRequestCallBack.Stub.asInterface(data
                                .readStrongBinder());
                ILocationRequestCallBack locationRequestCallBack =
                        ILocationRequestCallBack.Stub.asInterface(data
                                .readStrongBinder());
                this.unnRegisterWeatherCallBack(pkgName, callback, locationRequestCallBack);
                reply.writeNoException();
                return true;
            }
            }
            // Codes not handled here, including unknown ones, fall through to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements LbsRequest {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * 发送位置（定位或天气）请求请求包 .
             */
            @Override
            public void sendWeatherRequest(LBSRequestPackage requestpkg)
                    throws RemoteException {
                // The parcels come from Android's pool and are recycled in finally, even when
                // transact or readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (requestpkg != null) {
                        data.writeInt(1);
                        requestpkg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // With flags 0 the call is not one-way, so it blocks until the service's
                    // onTransact has written the reply.
                    mRemote.transact(Stub.TRANSACTION_sendWeatherRequest, data, reply, 0);
                    // Rethrows an exception that the service side recorded in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 注册天气回调消息.
             */
            @Override
            public void registerWeatherCallBack(String pkgName,
                    IWeatherRequestCallBack callback, ILocationRequestCallBack locationRequestCallBack)
                    throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    // Callbacks travel as binders so the service can call back into this process;
                    // a null callback is sent as a null binder.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    data.writeStrongBinder((locationRequestCallBack != null) ? locationRequestCallBack.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerWeatherCallBack, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 取消注册天气回调消息.
             */
            @Override
            public void unnRegisterWeatherCallBack(String pkgName,
                    IWeatherRequestCallBack callback, ILocationRequestCallBack locationRequestCallBack)
                    throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    data.writeStrongBinder((locationRequestCallBack != null) ? locationRequestCallBack.asBinder() : null);
                    // The layout is identical to register, so the matching onTransact case reads
                    // these values the same way.
                    mRemote.transact(Stub.TRANSACTION_unnRegisterWeatherCallBack, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
