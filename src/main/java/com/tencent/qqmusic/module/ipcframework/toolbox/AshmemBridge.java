/*
 * Moves the marshalled objects of an IPCData through a shared-memory region, so that the extra
 * Bundle carries only a descriptor, a byte count and an id. packRequest writes into a new
 * MemoryFile, and packResponse writes into the received region or, if that is too small, into a
 * new one. unpackRequest and unpackResponse read the bytes back and restore the objects. The
 * MemoryFiles these four methods create or open are recorded in memoryFilesById under the transfer
 * id. releaseMemoryFiles closes them when a RELEASE call arrives, when a one-way request or a
 * response has been read, or in reset.
 */
package com.tencent.qqmusic.module.ipcframework.toolbox;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.tencent.qqmusic.ashmem.MemoryFile;
import com.tencent.qqmusic.module.ipcframework.core.IPCData;
import com.tencent.qqmusic.module.ipcframework.exception.IPCException;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** Bridge implementation through the Ashmem/Binder mechanism.
 *
 * <p>
 * The marshalled IPC data is written to an ashmem region, and only its descriptor, id and content length
 * are sent through Binder.
 * </p>
 *
 * <p>
 * MemoryFiles are kept by id until a "RELEASE" call for that id arrives or the transfer is finished.
 * </p>
 */
public class AshmemBridge extends DualBinderBridge {

    /**
     * Name of the one-way call that asks the receiving side to close its MemoryFiles for the id in
     * the extra; it carries no descriptor.
     */
    public static final String METHOD_RELEASE = "RELEASE";

    /**
     * Turns a BridgePackage into bytes and back, so both sides need compatible marshallers for the
     * bytes to round-trip.
     */
    private IMarshaller marshaller;

    /**
     * Holds a list per id because one id can gather several files: a response side records the
     * request mapping in unpackRequest and the written region in packResponse. The methods here
     * take no lock around this HashMap.
     */
    private Map<String, List<MemoryFile>> memoryFilesById = new HashMap<String, List<MemoryFile>>();

    public AshmemBridge(IMarshaller marshaller) {
        this.marshaller = marshaller;
    }

    /**
     * Removes the id's list, closes each non-null entry and returns the closed files so callers
     * can log them. An id with no entry, null included, yields an empty list and closes nothing.
     */
    private List<MemoryFile> releaseMemoryFiles(String id) {
        List<MemoryFile> memoryFiles = memoryFilesById.remove(id);
        if (memoryFiles != null) {
            List<MemoryFile> failList = new CopyOnWriteArrayList<>(memoryFiles);
            for (MemoryFile mf : failList) {
                if (mf != null) {
                    mf.close();
                }
            }
            memoryFiles = failList;
        } else {
            memoryFiles = new LinkedList<>();
        }
        return memoryFiles;
    }

    @Override
    public IPCData packRequest(IPCData send) throws IPCException {
        Bundle sendExtra = send.getExtra();
        /**
         * get the object array from the IPCData and pack the objet array as a BridgePackage
         */
        BridgePackage bridgePackage = BridgePackage.IPCDataToPackage(send);
        byte[] data = marshaller.marshall(bridgePackage);
        // The id is a random UUID, so each pack gets its own map entry and is released on its own.
        String id = UUID.randomUUID().toString();
        MemoryFile mf;
        ParcelFileDescriptor pfd;
        try {
            // The region is sized to exactly the marshalled length; for 3000 bytes, 3000 bytes are
            // written at offset 0.
            mf = new MemoryFile(id, data.length);
            /**
             * write the parcel data to the MemoryFile
             */
            mf.writeBytes(data, 0, 0, data.length);
            IPCLog.d("AshmemBridge", "[%s][packRequest], id: %s, write: %d", send.getMethod(), id, data.length);
            // If creating, writing or getting the descriptor throws, nothing is put in the Bundle
            // or the map, and the call fails with IPCException.
            pfd = mf.getParcelFileDescriptor();
        } catch (IOException e) {
            IPCLog.e("AshmemBridge", String.format("[%s][packRequest] failed, id: %s", send.getMethod(), id), e);
            throw new IPCException(e);
        }
        /**
         * only the descriptor of the ashmem, the content length and the id are sent through Binder;
         * the data itself stays in the ashmem.
         */
        sendExtra.putParcelable("IPC_ASHMEM_BRIDGE_FILE_DESCRIPTOR_0", pfd);
        sendExtra.putInt("IPC_ASHMEM_BRIDGE_CONTENT_LENGTH", data.length);
        sendExtra.putString("IPC_ASHMEM_BRIDGE_ID", id);
        // The id was just generated, so the lookup finds nothing and a new list is made. The file
        // stays open until a RELEASE for this id or a reset.
        List<MemoryFile> memoryFiles = memoryFilesById.get(id);
        if (memoryFiles == null) {
            memoryFiles = new LinkedList<>();
            memoryFilesById.put(id, memoryFiles);
        }
        memoryFiles.add(mf);
        IPCLog.i("AshmemBridge", "[%s][packRequest], id: %s, new mf: %s", send.getMethod(), id, mf);
        return send;
    }

    @Override
    public IPCData packResponse(IPCData response) throws IPCException {
        Bundle result = response.getExtra();
        BridgePackage bridgePackage = BridgePackage.IPCDataToPackage(response);
        byte[] data = marshaller.marshall(bridgePackage);
        // Descriptor slot 0 and the id are whatever the response extra still holds; with no
        // descriptor, len stays 0 and a new region is made.
        String id = result.getString("IPC_ASHMEM_BRIDGE_ID");
        ParcelFileDescriptor pfd = result.getParcelable("IPC_ASHMEM_BRIDGE_FILE_DESCRIPTOR_0");
        MemoryFile memoryFile;
        try {
            int len = 0;
            if (pfd != null) {
                len = MemoryFile.getSize(pfd.getFileDescriptor());
            }
            /**
             * reuse the received ashmem when it is large enough to hold the response data
             */
            if (len >= data.length && pfd != null) {
                // Reuse case: for a 4096-byte region and a 3000-byte response, the whole region is
                // mapped read-write and the response is written from offset 0. The descriptor
                // slots are left as they are.
                memoryFile = new MemoryFile(pfd.getFileDescriptor(), len, "rw");
                IPCLog.i("AshmemBridge", "[%s][packResponse], reuse MemoryFile", response.getMethod());
            } else {
                // An id is created only when absent, so the new region can still be recorded and
                // later released by id.
                if(id == null) {
                    id = UUID.randomUUID().toString();
                    result.putString("IPC_ASHMEM_BRIDGE_ID", id);
                }
                /**
                 * create a ashemem by MemoryFile API and put the ParcelFileDescrptor of the ashmem to the result Bundle,
                 * and write the data to the ashmem.
                 */
                memoryFile = new MemoryFile(String.valueOf(System.currentTimeMillis()), data.length);
                result.putParcelable("IPC_ASHMEM_BRIDGE_FILE_DESCRIPTOR_1", memoryFile.getParcelFileDescriptor());
                IPCLog.i("AshmemBridge", "[%s][packResponse], recreate MemoryFile", response.getMethod());
            }
            memoryFile.writeBytes(data, 0, 0, data.length);
            IPCLog.d("AshmemBridge", "[%s][packResponse], id: %s, write: %d", response.getMethod(), id, data.length);
        } catch (Exception e) {
            IPCLog.e("AshmemBridge", String.format("[%s][packResponse] failed, id: %s", response.getMethod(), id), e);
            throw new IPCException(e);
        }
        // Set only after a successful write, so the reader takes exactly data.length bytes even
        // when a reused region is larger.
        result.putInt("IPC_ASHMEM_BRIDGE_CONTENT_LENGTH", data.length);
        List<MemoryFile> memoryFiles = memoryFilesById.get(id);
        if (memoryFiles == null) {
            memoryFiles = new LinkedList<>();
            memoryFilesById.put(id, memoryFiles);
        }
        memoryFiles.add(memoryFile);
        IPCLog.i("AshmemBridge", "[%s][packResponse], id: %s, new mf: %s", response.getMethod(), id, memoryFile);
        return response;
    }

    /**
     * Reads an already packed request back into its objects, closes that read mapping and releases
     * the local files for the id. It then drops the three ashmem keys so the data can be packed
     * another way. A read failure is only logged, and the keys are still removed.
     */
    public IPCData reset(IPCData data) {
        Bundle extra = data.getExtra();
        ParcelFileDescriptor pfd = extra.getParcelable("IPC_ASHMEM_BRIDGE_FILE_DESCRIPTOR_0");
        String id = extra.getString("IPC_ASHMEM_BRIDGE_ID");
        int contentLength = extra.getInt("IPC_ASHMEM_BRIDGE_CONTENT_LENGTH");
        MemoryFile memoryFile = null;
        try {
            int len = MemoryFile.getSize(pfd.getFileDescriptor());
            memoryFile = new MemoryFile(pfd.getFileDescriptor(), len, "r");
            // The length must fit the mapped region: a length of 5000 in a 4096-byte region is
            // rejected, as is a negative one.
            if (contentLength < 0 || contentLength > len) {
                throw new IOException("invalid content length: " + contentLength + ", size: " + len);
            }
            byte[] content = new byte[contentLength];
            memoryFile.readBytes(content, 0, 0, content.length);
            BridgePackage bridgePackage = marshaller.unmarshall(content, BridgePackage.CREATOR);
            // toIPCData puts the real objects back where IPCDataToPackage left Integer index
            // placeholders.
            data = bridgePackage.toIPCData(data);
        } catch (Exception e) {
            IPCLog.e("AshmemBridge", String.format("[%s][reset] failed, id: %s", data.getMethod(), id), e);
        } finally {
            if (memoryFile != null) {
                memoryFile.close();
            }
        }
        // Runs whether or not the read succeeded, so the files recorded by packRequest for this id
        // are closed either way.
        List<MemoryFile> failList = releaseMemoryFiles(id);
        for (MemoryFile mf : failList) {
            IPCLog.i("AshmemBridge", "[%s][reset], id: %s, release mf: %s", data.getMethod(), id, mf);
        }
        extra.remove("IPC_ASHMEM_BRIDGE_ID");
        extra.remove("IPC_ASHMEM_BRIDGE_CONTENT_LENGTH");
        extra.remove("IPC_ASHMEM_BRIDGE_FILE_DESCRIPTOR_0");
        return data;
    }

    @Override
    public IPCData unpackRequest(IPCData ipcData) throws IPCException {
        Bundle extra = ipcData.getExtra();
        String id = extra.getString("IPC_ASHMEM_BRIDGE_ID");
        // Checked first because a RELEASE call has no descriptor or length, so the read path below
        // cannot handle it.
        if (METHOD_RELEASE.equals(ipcData.getMethod())) {
            /**
             * release the Ashmem
             */
            List<MemoryFile> failList = releaseMemoryFiles(id);
            for (MemoryFile mf : failList) {
                IPCLog.i("AshmemBridge", "[%s][unpackRequest], id: %s, release mf: %s", ipcData.getMethod(), id, mf);
            }
            return ipcData;
        }
        ParcelFileDescriptor pfd = extra.getParcelable("IPC_ASHMEM_BRIDGE_FILE_DESCRIPTOR_0");
        int contentLength = extra.getInt("IPC_ASHMEM_BRIDGE_CONTENT_LENGTH");
        MemoryFile memoryFile;
        try {
            // The whole region is mapped read-only; contentLength then selects the meaningful
            // prefix.
            int len = MemoryFile.getSize(pfd.getFileDescriptor());
            memoryFile = new MemoryFile(pfd.getFileDescriptor(), len, "r");
            if (contentLength < 0 || contentLength > len) {
                throw new IOException("invalid content length: " + contentLength + ", size: " + len);
            }
            byte[] content = new byte[contentLength];
            memoryFile.readBytes(content, 0, 0, content.length);
            IPCLog.d("AshmemBridge", "[%s][unpackRequest], id: %s, read: %d", ipcData.getMethod(), id, content.length);
            BridgePackage bridgePackage = marshaller.unmarshall(content, BridgePackage.CREATOR);
            ipcData = bridgePackage.toIPCData(ipcData);
        } catch (IOException e) {
            IPCLog.e("AshmemBridge", String.format("[%s][unpackRequest] failed, id: %s", ipcData.getMethod(), id), e);
            throw new IPCException(e);
        }
        // Kept open under the request's id until the caller's RELEASE for that id arrives, unless
        // the call is one-way.
        List<MemoryFile> memoryFiles = memoryFilesById.get(id);
        if (memoryFiles == null) {
            memoryFiles = new LinkedList<>();
            memoryFilesById.put(id, memoryFiles);
        }
        memoryFiles.add(memoryFile);
        IPCLog.i("AshmemBridge", "[%s][unpackRequest], id: %s, new mf: %s", ipcData.getMethod(), id, memoryFile);
        /**
         * a one-way call gets no response, so the ashmem is released right away: a RELEASE call
         * is sent to the peer for this id, and the local MemoryFiles are released too.
         */
        if (ipcData.isOneWay()) {
            transact(new IPCData(METHOD_RELEASE).putExtra("IPC_ASHMEM_BRIDGE_ID", id)
                    .disableMethodCall().oneWay());
            List<MemoryFile> failList = releaseMemoryFiles(id);
            for (MemoryFile mf : failList) {
                IPCLog.i("AshmemBridge", "[%s][unpackRequest], id: %s, release mf: %s", ipcData.getMethod(), id, mf);
            }
        }
        return ipcData;
    }

    @Override
    public IPCData unpackResponse(IPCData response) throws IPCException {
        Bundle result = response.getExtra();
        ParcelFileDescriptor pfd = result.getParcelable("IPC_ASHMEM_BRIDGE_FILE_DESCRIPTOR_0");
        ParcelFileDescriptor pfd2 = result.getParcelable("IPC_ASHMEM_BRIDGE_FILE_DESCRIPTOR_1");
        String id = result.getString("IPC_ASHMEM_BRIDGE_ID");
        // Slot 1 is set only when packResponse made a new region, so its presence means the
        // response is not in the slot 0 region.
        if (pfd2 != null) {
            pfd = pfd2;
        }
        // Bundle.getInt gives 0 when the key is absent, which reads an empty byte array.
        int contentLength = result.getInt("IPC_ASHMEM_BRIDGE_CONTENT_LENGTH");
        MemoryFile memoryFile;
        try {
            int len = MemoryFile.getSize(pfd.getFileDescriptor());
            memoryFile = new MemoryFile(pfd.getFileDescriptor(), len, "r");
            if (contentLength < 0 || contentLength > len) {
                throw new IOException("invalid content length: " + contentLength + ", size: " + len);
            }
            byte[] content = new byte[contentLength];
            memoryFile.readBytes(content, 0, 0, content.length);
            IPCLog.d("AshmemBridge", "[%s][unpackResponse], id: %s, read: %d", response.getMethod(), id, content.length);
            BridgePackage bridgePackage = marshaller.unmarshall(content, BridgePackage.CREATOR);
            response = bridgePackage.toIPCData(response);
        } catch (Exception e) {
            IPCLog.e("AshmemBridge", String.format("[%s][unpackResponse] failed, id: %s", response.getMethod(), id), e);
            throw new IPCException(e);
        }
        // Recorded under the same id that packRequest used on this side, so the release below
        // closes both the request region and this mapping.
        List<MemoryFile> memoryFiles = memoryFilesById.get(id);
        if (memoryFiles == null) {
            memoryFiles = new LinkedList<>();
            memoryFilesById.put(id, memoryFiles);
        }
        memoryFiles.add(memoryFile);
        IPCLog.i("AshmemBridge", "[%s][unpackResponse], id: %s, new mf: %s", response.getMethod(), id, memoryFile);
        /**
         * the transfer is finished: ask the peer to release its ashmem, then release the local MemoryFiles
         */
        transact(new IPCData(METHOD_RELEASE).putExtra("IPC_ASHMEM_BRIDGE_ID", id).disableMethodCall()
                .oneWay());
        List<MemoryFile> failList = releaseMemoryFiles(id);
        for (MemoryFile mf : failList) {
            IPCLog.i("AshmemBridge", "[%s][unpackResponse], id: %s, release mf: %s", response.getMethod(), id, mf);
        }
        return response;
    }
}
