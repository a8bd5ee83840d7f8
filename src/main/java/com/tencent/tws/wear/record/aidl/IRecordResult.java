/*
 * Carries those callbacks across the binder: the Proxy packs each call on the sending side, and
 * the Stub unpacks each incoming transaction and calls the matching method. Both sides share one
 * layout per method: the interface token, then the arguments in declaration order, with each
 * boolean as the int 1 or 0 and each byte array written together with its length. Every call is a
 * two-way transaction that waits for the reply and rethrows any exception the receiver reported.
 */
package com.tencent.tws.wear.record.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The watch's voice-record callbacks: errors, volume, record state, recognition results, dialogue
 * status and raw record data, sent to the binder that qrom's RecordResultService hands out.
 */
public interface IRecordResult extends IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IRecordResult {
        private static final String DESCRIPTOR = "com.tencent.tws.wear.record.aidl.IRecordResult";

        /**
         * Codes follow the method order from FIRST_CALL_TRANSACTION; the Stub and the Proxy must
         * number alike, so inserting a method in the middle shifts every later code.
         */
        static final int TRANSACTION_onGetError = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onVolumeChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onGetVoiceRecordState = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onGetResult = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onGetDmStatus = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onGetRecordData = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in this process returns its own Stub and skips
         * parceling. Any other binder is wrapped in a Proxy.
         */
        public static IRecordResult asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRecordResult) {
                return (IRecordResult) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the descriptor query that getInterfaceDescriptor sends; this query
                // carries no interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onGetError:
                    // Each case checks the caller's interface token first, so a mismatch throws
                    // before the callback runs.
                    data.enforceInterface(DESCRIPTOR);
                    onGetError(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onVolumeChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onVolumeChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onGetVoiceRecordState:
                    data.enforceInterface(DESCRIPTOR);
                    onGetVoiceRecordState(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onGetResult:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read back in the order the Proxy wrote them: the byte array,
                    // which is null when null was written, then the uri, then the flag as a
                    // non-zero int.
                    onGetResult(data.createByteArray(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onGetDmStatus:
                    data.enforceInterface(DESCRIPTOR);
                    onGetDmStatus(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onGetRecordData:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read as the array, len, seq and then end, which is true when
                    // its int is non-zero.
                    onGetRecordData(data.createByteArray(), data.readInt(), data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRecordResult {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends the call as a blocking transaction and rethrows any exception the receiver
             * wrote. It recycles both parcels in every case, so a caller must not use data after
             * passing it here.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Every outgoing parcel starts with the interface token that onTransact's
             * enforceInterface checks.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onGetError(int error) throws RemoteException {
                Parcel data = start();
                data.writeInt(error);
                call(TRANSACTION_onGetError, data);
            }

            @Override
            public void onVolumeChanged(int volume) throws RemoteException {
                Parcel data = start();
                data.writeInt(volume);
                call(TRANSACTION_onVolumeChanged, data);
            }

            @Override
            public void onGetVoiceRecordState(int state) throws RemoteException {
                Parcel data = start();
                data.writeInt(state);
                call(TRANSACTION_onGetVoiceRecordState, data);
            }

            @Override
            public void onGetResult(byte[] asrBytes, String uri, boolean hasError) throws RemoteException {
                Parcel data = start();
                // asrBytes may be null; writeByteArray records that, so the Stub reads null back.
                data.writeByteArray(asrBytes);
                data.writeString(uri);
                data.writeInt(hasError ? 1 : 0);
                call(TRANSACTION_onGetResult, data);
            }

            @Override
            public void onGetDmStatus(int status) throws RemoteException {
                Parcel data = start();
                data.writeInt(status);
                call(TRANSACTION_onGetDmStatus, data);
            }

            @Override
            public void onGetRecordData(byte[] recordData, int len, int seq, boolean end) throws RemoteException {
                Parcel data = start();
                // len and seq travel as separate ints beside the array; nothing here checks len
                // against the array's actual length.
                data.writeByteArray(recordData);
                data.writeInt(len);
                data.writeInt(seq);
                data.writeInt(end ? 1 : 0);
                call(TRANSACTION_onGetRecordData, data);
            }
        }
    }

    void onGetError(int error) throws RemoteException;

    void onVolumeChanged(int volume) throws RemoteException;

    void onGetVoiceRecordState(int state) throws RemoteException;

    void onGetResult(byte[] asrBytes, String uri, boolean hasError) throws RemoteException;

    void onGetDmStatus(int status) throws RemoteException;

    void onGetRecordData(byte[] data, int len, int seq, boolean end) throws RemoteException;
}
