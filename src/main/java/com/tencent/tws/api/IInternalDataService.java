/*
 * Defines a single-method Binder interface for sending a typed byte array to a device address,
 * built like the other service interfaces. asInterface picks the local object or a Proxy. The
 * Proxy marshals dataType, data and devAddr in that order under TRANSACTION_sendData, and
 * onTransact unmarshals them in the same order and returns the long result.
 */
package com.tencent.tws.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

//////////////////////////////////////////////////////////////////////////////////////////
// IInternalDataService
//////////////////////////////////////////////////////////////////////////////////////////

public interface IInternalDataService extends IInterface
{

/** Local-side IPC implementation stub class. */
public static abstract class Stub extends Binder implements com.tencent.tws.api.IInternalDataService
{
    /**
     * Token checked by enforceInterface; it must equal the string that Proxy.sendData writes.
     */
    private static final java.lang.String DESCRIPTOR = "com.tencent.tws.api.IInternalDataService";

    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an {@link com.tencent.tws.api.IInternalDataService} interface,
     * generating a proxy if needed.
     */
    public static com.tencent.tws.api.IInternalDataService asInterface(IBinder obj)
    {
        if ((obj == null))
        {
            return null;
        }
        // Returns the local implementation when this binder belongs to the same process, so no
        // parcel is used.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof com.tencent.tws.api.IInternalDataService)))
        {
            return ((com.tencent.tws.api.IInternalDataService) iin);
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
        case INTERFACE_TRANSACTION:
        {
            reply.writeString(DESCRIPTOR);
            return true;
        }

        case TRANSACTION_sendData:
        {
            // Rejects a call whose token does not match before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            java.lang.String _arg0;
            _arg0 = data.readString();
            byte[] _arg1;
            // Reads the array written by writeByteArray; a null array arrives as null.
            _arg1 = data.createByteArray();
            java.lang.String _arg2;
            _arg2 = data.readString();
            // The arguments must be read in the order the Proxy writes them: type, bytes, address.
            long _result = this.sendData(_arg0, _arg1, _arg2);
            reply.writeNoException();
            reply.writeLong(_result);
            return true;
        }

        }
        return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements com.tencent.tws.api.IInternalDataService
    {
        private IBinder mRemote;

        Proxy(IBinder remote)
        {
            mRemote = remote;
        }

        /** {@inheritDoc} */
        @Override
        public IBinder asBinder()
        {
            return mRemote;
        }

        /** {@inheritDoc} */
        @Override
        public long sendData(java.lang.String dataType, byte[] data, java.lang.String devAddr) throws RemoteException
        {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            long _result;
            try
            {
                // Token first, then the arguments in the order onTransact reads them.
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(dataType);
                _data.writeByteArray(data);
                _data.writeString(devAddr);
                // Blocks until the service replies, because the flags are 0.
                mRemote.transact(Stub.TRANSACTION_sendData, _data, _reply, 0);
                _reply.readException();
                // Reached only when readException found no reported exception; the value is
                // whatever sendData returned on the service side.
                _result = _reply.readLong();
            }
            finally
            {
                // Both pooled parcels are returned even if the transaction throws.
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        }

        /** {@inheritDoc} */
        public java.lang.String getInterfaceDescriptor()
        {
            return DESCRIPTOR;
        }
    }

    /**
     * The only transaction code in this interface, and the Proxy and Stub must agree on it.
     */
    static final int TRANSACTION_sendData = IBinder.FIRST_CALL_TRANSACTION;
}

/** Methods for operate data service. */
public long sendData(java.lang.String dataType, byte[] data, java.lang.String devAddr) throws RemoteException;
}
