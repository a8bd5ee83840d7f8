/*
 * Defines a Binder interface for a connection service whose methods take device addresses, device
 * names and package names, together with its Stub, which the service extends, and its Proxy, which
 * clients use. asInterface returns the service object directly when it lives in the same process
 * and otherwise wraps the binder in a Proxy. Each Proxy method writes the interface token and its
 * arguments into a parcel, sends them under a fixed transaction code and waits for the reply.
 * onTransact reads the same values in the same order, calls the implementation and writes a
 * no-exception marker before the result, so both sides must agree on DESCRIPTOR, the codes and the
 * argument order.
 */
package com.tencent.tws.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

//////////////////////////////////////////////////////////////////////////////////////////
// IConnectService
//////////////////////////////////////////////////////////////////////////////////////////

public interface IConnectService extends IInterface
{

/** Local-side IPC implementation stub class. */
public static abstract class Stub extends Binder implements com.tencent.tws.api.IConnectService
{
    /**
     * Interface token that every Proxy call writes first and onTransact checks; both sides must
     * use the same string.
     */
    private static final java.lang.String DESCRIPTOR = "com.tencent.tws.api.IConnectService";

    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
        // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns it,
        // which lets asInterface skip the Proxy within one process.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an {@link com.tencent.tws.api.IConnectService} interface,
     * generating a proxy if needed.
     */
    public static com.tencent.tws.api.IConnectService asInterface(IBinder obj)
    {
        // A null binder gives a null interface rather than a Proxy.
        if ((obj == null))
        {
            return null;
        }
        // Non-null only when the binder is a local object registered under the same descriptor; a
        // remote binder yields null here and gets a Proxy.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof com.tencent.tws.api.IConnectService)))
        {
            return ((com.tencent.tws.api.IConnectService) iin);
        }
        return new Proxy(obj);
    }

    /** {@inheritDoc} */
    @Override
    public IBinder asBinder()
    {
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        switch (code)
        {
        // Answers a descriptor query with DESCRIPTOR without checking any interface token.
        case INTERFACE_TRANSACTION:
        {
            reply.writeString(DESCRIPTOR);
            return true;
        }

        case TRANSACTION_asyncStartConnectBtDev:
        {
            // Rejects the call with a SecurityException when the caller's token differs from
            // DESCRIPTOR, before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            java.lang.String _arg0;
            _arg0 = data.readString();
            java.lang.String _arg1;
            _arg1 = data.readString();
            int _result = this.asyncStartConnectBtDev(_arg0, _arg1);
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }

        case TRANSACTION_asyncDisConnecteBtDev:
        {
            data.enforceInterface(DESCRIPTOR);
            java.lang.String _arg0;
            _arg0 = data.readString();
            java.lang.String _arg1;
            _arg1 = data.readString();
            int _result = this.asyncDisConnecteBtDev(_arg0, _arg1);
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }

        case TRANSACTION_getConnectedBtDevs:
        {
            data.enforceInterface(DESCRIPTOR);
            java.lang.String _arg0;
            _arg0 = data.readString();
            List<String> _result = this.getConnectedBtDevs(_arg0);
            reply.writeNoException();
            // A null list is written with length -1, which the Proxy's createStringArrayList turns
            // back into null.
            reply.writeStringList(_result);
            return true;
        }

        case TRANSACTION_getLastConnectedBtDevs:
        {
            data.enforceInterface(DESCRIPTOR);
            java.lang.String _arg0;
            _arg0 = data.readString();
            java.lang.String _result = this.getLastConnectedBtDevs(_arg0);
            reply.writeNoException();
            reply.writeString(_result);
            return true;
        }

        case TRANSACTION_isDevConnected:
        {
            data.enforceInterface(DESCRIPTOR);
            java.lang.String _arg0;
            _arg0 = data.readString();
            boolean _result = this.isDevConnected(_arg0);
            reply.writeNoException();
            // The Proxy treats any nonzero value as true.
            reply.writeInt((_result)?1:0);	// boolean is sent as an int
            return true;
        }

        }
        return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements com.tencent.tws.api.IConnectService
    {
        /**
         * Binder of the remote service; every Proxy call goes through its transact.
         */
        private IBinder mRemote;

        Proxy(IBinder remote)
        {
            mRemote = remote;
        }

        /** {@inheritDoc} */
        @Override
        public IBinder asBinder()
        {
            // Returns the wrapped remote binder rather than this Proxy.
            return mRemote;
        }

        /** {@inheritDoc} */
        @Override
        public int asyncStartConnectBtDev(java.lang.String devAddr, java.lang.String devName) throws RemoteException
        {
            // Parcels come from a shared pool and must be recycled, which the finally block does.
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int _result;
            try
            {
                // The token must come first because onTransact checks it before reading any
                // argument.
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(devAddr);
                _data.writeString(devName);
                // Flags 0 make this a blocking two-way call that returns after the service has
                // written its reply.
                mRemote.transact(Stub.TRANSACTION_asyncStartConnectBtDev, _data, _reply, 0);
                // Rethrows on the client an exception the service reported in the reply; on
                // success the result follows.
                _reply.readException();
                _result = _reply.readInt();
            }
            finally
            {
                // Runs even when transact or readException throws, so both parcels go back to the
                // pool.
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        }

        /** {@inheritDoc} */
        @Override
        public int asyncDisConnecteBtDev(java.lang.String devAddr, java.lang.String devName) throws RemoteException
        {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int _result;
            try
            {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(devAddr);
                _data.writeString(devName);
                mRemote.transact(Stub.TRANSACTION_asyncDisConnecteBtDev, _data, _reply, 0);
                _reply.readException();
                _result = _reply.readInt();
            }
            finally
            {
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        }

        /** {@inheritDoc} */
        @Override
        public List<String> getConnectedBtDevs(java.lang.String pkgName) throws RemoteException
        {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            List<String> _result;
            try
            {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(pkgName);
                mRemote.transact(Stub.TRANSACTION_getConnectedBtDevs, _data, _reply, 0);
                _reply.readException();
                // Reads the list written by writeStringList and produces a new ArrayList, or null
                // if a null list was sent.
                _result = _reply.createStringArrayList();
            }
            finally
            {
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        }

        /** {@inheritDoc} */
        @Override
        public java.lang.String getLastConnectedBtDevs(java.lang.String pkgName) throws RemoteException
        {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            java.lang.String _result;
            try
            {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(pkgName);
                mRemote.transact(Stub.TRANSACTION_getLastConnectedBtDevs, _data, _reply, 0);
                _reply.readException();
                // readString yields null when the service wrote a null string.
                _result = _reply.readString();
            }
            finally
            {
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        }

        /** {@inheritDoc} */
        @Override
        public boolean isDevConnected(java.lang.String devAddr) throws RemoteException
        {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            boolean _result;
            try
            {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(devAddr);
                mRemote.transact(Stub.TRANSACTION_isDevConnected, _data, _reply, 0);
                _reply.readException();
                _result = (_reply.readInt() != 0);	// boolean is received as an int
            }
            finally
            {
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        }

        /** {@inheritDoc} */
        public java.lang.String getInterfaceDescriptor()
        {
            // Not part of IConnectService; it returns the same token that every call writes.
            return DESCRIPTOR;
        }
    }

    /**
     * Codes are assigned by position from FIRST_CALL_TRANSACTION, and the Stub and every Proxy
     * must use identical numbers, so inserting a method in the middle shifts the codes of all
     * later ones.
     */
    static final int TRANSACTION_asyncStartConnectBtDev = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_asyncDisConnecteBtDev = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getConnectedBtDevs = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_getLastConnectedBtDevs = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_isDevConnected = IBinder.FIRST_CALL_TRANSACTION + 4;
}

/** Methods for operating connection service. */
public int asyncStartConnectBtDev(java.lang.String devAddr, java.lang.String devName) throws RemoteException;

/** Methods for operating connection service. */
public int asyncDisConnecteBtDev(java.lang.String devAddr, java.lang.String devName) throws RemoteException;

/**
 * Get a list of watches ready to communicate with.
 *
 */
public List<String> getConnectedBtDevs(java.lang.String pkgName) throws RemoteException;

/**
 * Get the last connected bluetooth device.
 *
 */
public java.lang.String getLastConnectedBtDevs(java.lang.String pkgName) throws RemoteException;

/** Check connection of a bluetooth device. */
public boolean isDevConnected(java.lang.String devAddr) throws RemoteException;
}
