/*
 * Defines the Binder callback contract a push service uses to report back to its client: new
 * device ids, topic messages, status codes, command results and debug text. Stub is the receiving
 * side, decoding each transaction code in onTransact and dispatching it to the matching abstract
 * method. Proxy is the sending side, writing the interface token and the arguments into a Parcel
 * in the same order. The codes and the argument order in Stub and Proxy must stay in step, or
 * calls land on the wrong method or read fields out of order.
 */
package com.talderex.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 推送服务回调接口，服务通过此接口回调客户端
 */
public interface IPushServiceCallback extends IInterface {
    void onNewDeviceId(String deviceId) throws RemoteException;

    void onMessageReceived(String topic, String message) throws RemoteException;

    void onStatusChanged(int status) throws RemoteException;

    void onCommandResult(String result, int ecode, String msg) throws RemoteException;

    void onDebugMessage(String message) throws RemoteException;

    /**
     * Subclass this and implement the five callbacks to receive calls; the constructor registers
     * the object under DESCRIPTOR so a lookup in the same process finds it directly.
     */
    abstract class Stub extends Binder implements IPushServiceCallback {
        private static final String DESCRIPTOR = "com.talderex.push.IPushServiceCallback";

        /**
         * Codes are consecutive offsets 0 to 4 from FIRST_CALL_TRANSACTION in declaration order;
         * renumbering one breaks a peer built against the old numbering.
         */
        static final int TRANSACTION_onNewDeviceId = IBinder.FIRST_CALL_TRANSACTION + 0;

        static final int TRANSACTION_onMessageReceived = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_onStatusChanged = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_onCommandResult = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_onDebugMessage = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPushServiceCallback interface,
         * generating a proxy if needed.
         */
        public static IPushServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder that lives in this process is returned as is, so its calls skip parceling;
            // any other binder, including one from another process, is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IPushServiceCallback)) {
                return ((IPushServiceCallback) iin);
            }
            return new IPushServiceCallback.Stub.Proxy(obj);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers interface queries with the descriptor so callers can check which
                // interface this binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onNewDeviceId: {
                    // Rejects a Parcel whose interface token is not DESCRIPTOR before any argument
                    // is read; the reads that follow must match the write order used in Proxy.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    // The reply Parcel is left untouched because the matching Proxy calls are
                    // one-way.
                    this.onNewDeviceId(_arg0);
                    return true;
                }
                case TRANSACTION_onMessageReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onMessageReceived(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onStatusChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onStatusChanged(_arg0);
                    return true;
                }
                case TRANSACTION_onCommandResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    // Arguments are read as string, int, string, the order in which
                    // Proxy.onCommandResult writes them.
                    int _arg1;
                    _arg1 = data.readInt();
                    String _arg2;
                    _arg2 = data.readString();
                    this.onCommandResult(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_onDebugMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.onDebugMessage(_arg0);
                    return true;
                }
                default: {
                    // Codes outside this interface fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client-side implementation that marshals each call into a Parcel and sends it through
         * the wrapped remote binder.
         */
        private static class Proxy implements IPushServiceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                // Returns the remote binder rather than this object, so passing the proxy on hands
                // over the original endpoint.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onNewDeviceId(String deviceId) throws RemoteException {
                // Each method takes a pooled Parcel and recycles it in finally, so the Parcel goes
                // back to the pool even when transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceId);
                    // FLAG_ONEWAY makes the call return without waiting for the callee, so no
                    // reply Parcel is passed and a failure inside the callee is not reported here.
                    mRemote.transact(TRANSACTION_onNewDeviceId, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onMessageReceived(String topic, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    _data.writeString(message);
                    mRemote.transact(TRANSACTION_onMessageReceived, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onStatusChanged(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    mRemote.transact(TRANSACTION_onStatusChanged, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onCommandResult(String command, int ecode, String emsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as string, int, string to match the reads in the
                    // TRANSACTION_onCommandResult case.
                    _data.writeString(command);
                    _data.writeInt(ecode);
                    _data.writeString(emsg);
                    mRemote.transact(TRANSACTION_onCommandResult, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onDebugMessage(String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(message);
                    mRemote.transact(TRANSACTION_onDebugMessage, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
