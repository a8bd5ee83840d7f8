/*
 * Defines the remote calls of the push service and carries them across processes. A client wraps
 * the service's IBinder with asInterface and gets a Proxy, which writes each call's arguments into
 * a Parcel, transacts and reads the reply. On the service side, Stub.onTransact checks the
 * interface token, unpacks the same arguments in the same order, calls the implementation and
 * writes the result. Proxy writes and Stub reads must match field for field and type for type, so
 * a change to any method signature has to be made in both places and in the transaction code
 * table.
 */
package com.talderex.push;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of PushService (action com.talderex.artery.action.BIND), in the form the AIDL compiler
 * gives: the interface, its Stub (service side) and the Stub's Proxy (client side). Transaction codes follow
 * the order of the methods.
 */
public interface IPushService extends IInterface {
    /**
     * Booleans cross the binder as an int, 1 for true and 0 for false, and the reading side treats
     * any nonzero value as true.
     */
    boolean isConnected() throws RemoteException;

    /**
     * Both time getters travel as a 64-bit long through writeLong and readLong, so no precision is
     * lost between processes.
     */
    long getActiveTime() throws RemoteException;

    long getConnectedTime() throws RemoteException;

    /**
     * Both status getters return raw ints; their meaning is set by the implementation, and the
     * ints are passed through unchanged.
     */
    int getMqttStatus() throws RemoteException;

    int getStatus() throws RemoteException;

    /**
     * A null String result survives the trip, because writeString and readString carry null
     * through as null.
     */
    String getClientId() throws RemoteException;

    String getDeviceId() throws RemoteException;

    /**
     * Across processes, the Proxy rebuilds the list as a new one from the reply. In the service's
     * own process, asInterface hands back the Stub itself, so the caller gets whatever list object
     * the implementation returns.
     */
    List<String> getTopics() throws RemoteException;

    /**
     * The flag is written as an int before the transact. connect returns nothing, but it still
     * waits for the service to finish, because the Proxy uses flags 0.
     */
    void connect(boolean disconnectFirst) throws RemoteException;

    void disconnect() throws RemoteException;

    void reconnect() throws RemoteException;

    void ping() throws RemoteException;

    String getLastMessage() throws RemoteException;

    String getProcessName() throws RemoteException;

    /**
     * A null Bundle is allowed: it crosses as a 0 flag with no body, and a non-null one crosses as
     * a 1 flag followed by the Bundle.
     */
    Bundle getDebug(boolean full) throws RemoteException;

    void setMessage(String topic, String message) throws RemoteException;

    /**
     * extra may be null and is encoded with the same presence flag as the getDebug result. command
     * is written first, so the Stub must read it first.
     */
    void sendCommand(String command, Bundle extra) throws RemoteException;

    /**
     * Only the callback's binder crosses the process boundary; the service receives an object
     * rebuilt from it by IPushServiceCallback.Stub.asInterface, not the caller's own object.
     */
    void registerCallback(IPushServiceCallback callback) throws RemoteException;

    /**
     * Because the service sees a rebuilt wrapper, an implementation that matches this callback
     * against an earlier registration can compare their binders through asBinder rather than the
     * wrapper objects.
     */
    void unregisterCallback(IPushServiceCallback callback) throws RemoteException;

    int getVersion() throws RemoteException;

    /**
     * The service extends Stub and implements the twenty declared methods, and Stub turns each
     * incoming transaction code into a call on one of them.
     */
    abstract class Stub extends Binder implements IPushService {
        /**
         * The interface token: every Proxy call writes it first, every Stub case checks it and
         * INTERFACE_TRANSACTION replies with it, so both processes must use this exact string.
         */
        private static final String DESCRIPTOR = "com.talderex.push.IPushService";

        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 for isConnected to FIRST_CALL_TRANSACTION + 19
         * for getVersion. A peer whose table differs would run a different method for the same
         * code, so new methods go at the end.
         */
        static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getActiveTime = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getConnectedTime = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getMqttStatus = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getClientId = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getDeviceId = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getTopics = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_reconnect = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_ping = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getLastMessage = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getProcessName = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getDebug = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_setMessage = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_sendCommand = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 19;

        /**
         * attachInterface lets queryLocalInterface find this object under DESCRIPTOR, which is how
         * callers in the same process skip parceling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPushService interface, generating a proxy if needed.
         */
        public static IPushService asInterface(IBinder obj) {
            // A null binder gives null instead of a Proxy, so a caller that does not yet hold the
            // service's binder must check the result.
            if (obj == null) {
                return null;
            }
            // In the service's process the lookup finds the Stub, and calls go straight to it. In
            // another process it returns null, and the binder is wrapped in a new Proxy on each
            // call of asInterface.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IPushService)) {
                return ((IPushService) iin);
            }
            return new IPushService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the descriptor query without a token check, because that query carries
                // no token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isConnected: {
                    // enforceInterface reads the token that the Proxy wrote first and throws
                    // SecurityException on a mismatch, so a parcel meant for another interface
                    // never reaches the method; every case repeats this step.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isConnected();
                    // writeNoException puts down the header that the Proxy's readException expects
                    // ahead of the result; if the method throws, this line is not reached and no
                    // result is written.
                    reply.writeNoException();
                    // true is written as 1 and false as 0, the int that the Proxy compares against
                    // 0.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getActiveTime: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.getActiveTime();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getConnectedTime: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.getConnectedTime();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getMqttStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getMqttStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getClientId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getClientId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getDeviceId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getDeviceId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getTopics: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = this.getTopics();
                    reply.writeNoException();
                    // writeStringList accepts null and writes it so that the Proxy's
                    // createStringArrayList gives null back.
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_connect: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int counts as true, so a caller that writes 1 for true and 0 for
                    // false round-trips exactly.
                    boolean _arg0 = (0 != data.readInt());
                    this.connect(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    this.disconnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    this.reconnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_ping: {
                    data.enforceInterface(DESCRIPTOR);
                    this.ping();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getLastMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getLastMessage();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getProcessName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getProcessName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getDebug: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    Bundle _result = this.getDebug(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the Bundle as a return value; it
                        // follows the 1 flag, so the Proxy knows a body is present.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        // A null result is written as a bare 0 with no Bundle after it.
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the Proxy wrote them, topic then message;
                    // since both are strings, swapping the order on either side would silently
                    // swap the two values.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.setMessage(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // The CREATOR only runs when the flag is nonzero; a 0 flag means the caller
                    // passed null and nothing follows in the parcel.
                    Bundle _arg1 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.sendCommand(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder gives back the binder that the client wrote, and
                    // asInterface turns it into a callable callback.
                    IPushServiceCallback _arg0 = IPushServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IPushServiceCallback _arg0 = IPushServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getVersion();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Codes outside the table go to Binder.onTransact, which handles the system's own
                // codes and returns false for the rest.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side of every call: each method takes two pooled parcels, writes the token and
         * arguments, transacts, lets readException rethrow any service-side exception, reads the
         * result and recycles both parcels in finally.
         */
        private static class Proxy implements IPushService {
            /**
             * The service's binder; each transact on it blocks the calling thread until the
             * service's method has returned.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than the Proxy, so it can be passed on or
                // compared with other binders for the same service.
                return mRemote;
            }

            /**
             * The same DESCRIPTOR that the Stub enforces.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a two-way call that waits for the reply; if the service's
                    // process has died, transact throws a RemoteException (DeadObjectException)
                    // instead.
                    mRemote.transact(Stub.TRANSACTION_isConnected, _data, _reply, 0);
                    // readException consumes the header that the Stub wrote with writeNoException;
                    // if the service recorded an exception instead, it is rethrown here before any
                    // result is read.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    // The result has already been copied out, so nothing reads a recycled parcel,
                    // and every Proxy method ends this way.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getActiveTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getActiveTime, _data, _reply, 0);
                    _reply.readException();
                    // Read with readLong to match the Stub's writeLong; reading an int here would
                    // take only half of the value and misalign anything after it.
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getConnectedTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getConnectedTime, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getMqttStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMqttStatus, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getClientId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getClientId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDeviceId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<String> getTopics() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTopics, _data, _reply, 0);
                    _reply.readException();
                    // createStringArrayList returns a new list filled from the reply, or null when
                    // the service returned null.
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void connect(boolean disconnectFirst) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1 and false as 0, the form that the Stub's nonzero test
                    // decodes.
                    _data.writeInt(disconnectFirst ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_connect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_disconnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_reconnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void ping() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_ping, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getLastMessage() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getLastMessage, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getProcessName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getProcessName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle getDebug(boolean full) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The full flag, the only argument of getDebug, is written after the token and
                    // before the transact.
                    _data.writeInt(full ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_getDebug, _data, _reply, 0);
                    _reply.readException();
                    // The flag is read first; the Bundle is built from the rest of the reply only
                    // when the flag is nonzero, and otherwise the result is null.
                    _result = (0 != _reply.readInt()) ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setMessage(String topic, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // topic goes before message, the order in which the Stub reads them.
                    _data.writeString(topic);
                    _data.writeString(message);
                    mRemote.transact(Stub.TRANSACTION_setMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendCommand(String command, Bundle extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(command);
                    // A 1 flag with the Bundle after it, or a bare 0 for null, is the form that
                    // the Stub's sendCommand case expects.
                    if (extra != null) {
                        _data.writeInt(1);
                        // Flags 0 here, since the Bundle is an argument and not a return value.
                        extra.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_sendCommand, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(IPushServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback's binder is written, and a null callback is sent as a null
                    // binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IPushServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the same binder that registerCallback wrote, so the service can match
                    // the two calls by binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
                    _reply.readException();
                    // The version is read as a plain int, just as the Stub wrote it.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
    }
}
