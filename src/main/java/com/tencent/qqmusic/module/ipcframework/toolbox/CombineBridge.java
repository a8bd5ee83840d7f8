package com.tencent.qqmusic.module.ipcframework.toolbox;

import android.os.Parcel;

import com.tencent.qqmusic.ashmem.MemoryFile;
import com.tencent.qqmusic.module.ipcframework.core.IPCData;
import com.tencent.qqmusic.module.ipcframework.exception.IPCException;
import com.tencent.qqmusic.module.ipcframework.exception.NullDataException;
import com.tencent.qqmusic.module.ipcframework.exception.TransactionException;

/** A Combine Bridge Implmenatation of the transfer-bridge
 *
 *
 * Large data is transferred in two steps: the Binder carries the reference (the ashmem descriptor),
 * and the real data is delivered through the Ashmem between both sides.
 * When Ashmem cannot be used, the data may be transferred through a file by the <code>IFileOperator</code>.
 *
 */
public class CombineBridge extends DualBinderBridge {

    /**
     * These flags travel in the extras, and the receiving side uses them to choose its unpack
     * path.
     */
    public static final String USE_ASHMEM = "IPC_COMBINE_BRIDGE_USE_ASHMEM";
    public static final String USE_FILE = "IPC_COMBINE_BRIDGE_USE_FILE";

    private FileBridge fileBridge;

    private AshmemBridge ashmemBridge;

    private IMarshaller marshaller;
    private IFileOperator fileOperator;

    private boolean ashmemEnabled = true;

    /**
     *
     * @param marshaller IMarshaller A mashaller that serialize <code>IPCData</code> into byte[] data and vice versa.
     * @param fileOperator  IFileOperator used for the file transfer; file transfer is unavailable when null
     */
    public CombineBridge(IMarshaller marshaller, IFileOperator fileOperator) {
        this.marshaller = marshaller;
        this.fileOperator = fileOperator;
        this.fileBridge = new FileBridge(marshaller, fileOperator);
        this.ashmemBridge = new AshmemBridge(marshaller);
    }

    /**
     * Ashmem is enabled by default, see <code>setAshmemEnable(boolean)</code>.
     *
     * Judge the IPCData data whether could be wrapped in Ahsmem.
     *
     * @param send IPCData <code>IPCData</code> inStance which contains RPC call info
     * @return true if the IPCDta is suitable for Ashmem transportation, otherwise return false
     */
    private boolean canUseAshmem(IPCData send) {
        // This is true only while USE_ASHMEM is unset, so transact retries with ashmem at most
        // once per call.
        return ashmemEnabled && marshaller != null && send != null && !send.getExtra().getBoolean(USE_ASHMEM)
                && MemoryFile.isSupported();
    }

    /**
     * Judge the IPCDATA whether could be wraped in a file for transfer
     * @param send IPCData <code>send<code> instance which contains RPC call info
     * @return true if the IPCData could be wraped in a file, otherwise return false
     */
    private boolean canUseFile(IPCData send) {
        // This is true only while USE_FILE is unset, so the file retry happens at most once.
        return fileOperator != null && marshaller != null && send != null && !send.getExtra().getBoolean(USE_FILE);
    }

    /**
     * Judge the IPCData, whether should be wrapped in Ashmem or not.
     * @param send IPCData IPCDta instance that contain RPC data
     * @return the current Ashmem flag if a transfer flag is already set, otherwise true if Ashmem is supported
     * and the data big enought
     */
    private boolean needsAshmem(IPCData send) {
        // An already-set flag is kept as is. Only when neither flag is set is the whole IPCData
        // parceled to measure it.
        boolean useFile = send.getExtra().getBoolean(USE_FILE);
        boolean useAshmem = send.getExtra().getBoolean(USE_ASHMEM);
        if (MemoryFile.isSupported() && !useFile && !useAshmem) {
            Parcel parcel = Parcel.obtain();
            send.writeToParcel(parcel, 0);
            int size = parcel.dataSize();
            // The threshold is 1024 * 1016 = 1,040,384 bytes. A 1,040,384-byte parcel goes through
            // ashmem; a 1,000,000-byte one goes through plain Binder.
            useAshmem = size >= 1024 * 1016;
            if (useAshmem) {
                IPCLog.i("CombineBridge", "[%s][needUseFile] Use Ashmem, data size=%d", send.getMethod(),
                        size);
            }
            // The Parcel from obtain() is returned here, because it is used only for measuring.
            parcel.recycle();
        }
        return useAshmem;
    }

    /** Judge the IPCData, if it has been wraped into Ashmem
     *
     * @param send IPCData instance that contain RPC call data
     * @return true if the data has been wrapped in Ashmem, in other word Ashmem enabled and use ashmem
     */
    private boolean isAshmemTransfer(IPCData send) {
        return ashmemEnabled && marshaller != null && send != null && send.getExtra().getBoolean(USE_ASHMEM)
                && MemoryFile.isSupported();
    }

    /**
     * Judge the IPCData, if it is wraped by <code>fileOperator</code>
     * @param send IPCData instance that contain RPC data
     * @return true if the data is transferred through a file, otherwise return false
     */
    private boolean isFileTransfer(IPCData send) {
        return fileOperator != null && marshaller != null && send != null && send.getExtra().getBoolean(USE_FILE);
    }

    @Override
    public IPCData packRequest(IPCData send) throws IPCException {
        //AshmemBridge优先级最高,如果已经使用了Ashmem,就不需要使用File
        send.getExtra().putBoolean(USE_ASHMEM, needsAshmem(send));
        if (isAshmemTransfer(send)) {
            return ashmemBridge.packRequest(send);
        } else if (isFileTransfer(send)) {
            // This path is reached only after transact sets USE_FILE on a retry, since needsAshmem
            // never sets it.
            return fileBridge.pack(send);
        }
        // With neither flag set, the data goes through Binder unchanged.
        return send;
    }

    @Override
    public IPCData packResponse(IPCData response) throws IPCException {
        // The response is measured on its own, so a small request can still get an ashmem
        // response.
        response.getExtra().putBoolean(USE_ASHMEM, needsAshmem(response));
        if (isAshmemTransfer(response)) {
            return ashmemBridge.packResponse(response);
        } else if (isFileTransfer(response)) {
            return fileBridge.pack(response);
        }
        return response;
    }

    public void setAshmemEnable(boolean enable) {
        ashmemEnabled = enable;
    }

    @Override
    public void setTransactor(ITransactor transactor) {
        // The nested bridges send RELEASE through their own transact, so they need the same
        // transactor.
        super.setTransactor(transactor);
        fileBridge.setTransactor(transactor);
        ashmemBridge.setTransactor(transactor);
    }

    /**
     * Core transact function that, coodinate the transfer mechanism(Ashmem or File)
     * to deliver the RPC call data and return the server result;
     * When the TransactionTooLarge exception occurred, try Ashmem first and then the File mechanism;
     * when an Ashmem transfer fails, try the File mechanism.
     * @param send IPCData call data
     * @return IPCData result from server
     * @throws IPCException
     */
    @Override
    public IPCData transact(IPCData send) throws IPCException {
        if (send == null) {
            throw new NullDataException();
        } else if (transactor == null) {
            throw new IPCException("No BinderTransactor Found.");
        } else {
            try {
                return super.transact(send);
            } catch (IPCException e) {
                if (TransactionErrorChecker.isTransactionTooLarge(e)) {
                    if (!isFileTransfer(send) && canUseAshmem(send)) {
                        IPCLog.e("CombineBridge", "[%s][transact] TransactionTooLargeException, try transact using Ashmem",
                                send.getMethod());
                        // Both flags are set explicitly. needsAshmem keeps a flag once it is set,
                        // so the retry is not measured again.
                        send.getExtra().putBoolean(USE_ASHMEM, true);
                        send.getExtra().putBoolean(USE_FILE, false);
                        // A second failure comes back into this catch. The flags set now steer it
                        // to the file path or to a rethrow.
                        return transact(pack(send));
                    } else if (canUseFile(send)) {
                        IPCLog.e("CombineBridge", "[%s][transact] TransactionTooLargeException, try transact using File",
                                send.getMethod());
                        send.getExtra().putBoolean(USE_ASHMEM, false);
                        send.getExtra().putBoolean(USE_FILE, true);
                        // Undoes an earlier ashmem pack before the file pack: it restores the
                        // replaced elements and closes the MemoryFiles.
                        send = ashmemBridge.reset(send);
                        return transact(pack(send));
                    } else {
                        throw new TransactionException(e);
                    }
                } else if (isAshmemTransfer(send)) {
                    // Any other failure of an ashmem transfer falls back to a file, after the
                    // ashmem state is cleared.
                    send = ashmemBridge.reset(send);
                    if (canUseFile(send)) {
                        IPCLog.e("CombineBridge", "[%s][transact] IPCException(%s), try transact using File",
                                send.getMethod(), e.toString());
                        send.getExtra().putBoolean(USE_ASHMEM, false);
                        send.getExtra().putBoolean(USE_FILE, true);
                        return transact(pack(send));
                    } else {
                        throw new TransactionException(e);
                    }
                } else {
                    throw new TransactionException(e);
                }
            }
        }
    }

    /**
     * @link IBridge#unpackRequest(IPCData)
     */
    @Override
    public IPCData unpackRequest(IPCData ipcData) throws IPCException {
        // RELEASE carries only the id and no USE_ASHMEM flag, so it must be checked before
        // isAshmemTransfer.
        if (AshmemBridge.METHOD_RELEASE.equals(ipcData.getMethod())) {
            return ashmemBridge.unpackRequest(ipcData);
        }
        if (isAshmemTransfer(ipcData)) {
            return ashmemBridge.unpackRequest(ipcData);
        } else if (isFileTransfer(ipcData)) {
            return fileBridge.unpack(ipcData);
        }
        // sent directly through Binder, nothing to unpack
        return ipcData;
    }

    /**
     * @link IBridge#unpackResponse(IPCData)
     */
    @Override
    public IPCData unpackResponse(IPCData ipcData) throws IPCException {
        if (isAshmemTransfer(ipcData)) {
            return ashmemBridge.unpackResponse(ipcData);
        } else if (isFileTransfer(ipcData)) {
            return fileBridge.unpack(ipcData);
        }
        // sent directly through Binder, nothing to unpack
        return ipcData;
    }

}
