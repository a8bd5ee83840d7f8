package com.tencent.qqmusic.module.ipcframework.toolbox;

import com.tencent.qqmusic.module.ipcframework.core.IPCData;
import com.tencent.qqmusic.module.ipcframework.exception.IPCException;

import java.io.File;

/**
 * 适用于Binder无法传输的情况，如数据太大，比如跨进程的大批量图片、音频等
 * 使用文件传输
 * send data from one side to the other side through file
 *
 * The data is written to a file by the <code>fileOperator</code>, and only the file name is
 * transfered through the IPC mechanism.
 *
 */
public class FileBridge extends BinderBridge {

    /**
     * Only this name crosses the IPC; the receiver resolves it through fileOperator.openFile.
     */
    public static final String KEY_FILE_NAME = "IPC_FILE_BRIDGE_FILE_NAME";

    private IFileOperator fileOperator;
    private IMarshaller marshaller;

    /**
     * @param marshaller IMarshaller
     * @param fileOperator IFileOperator
     */
    public FileBridge(IMarshaller marshaller, IFileOperator fileOperator) {
        this.marshaller = marshaller;
        this.fileOperator = fileOperator;
    }

    @Override
    public IPCData pack(IPCData send) throws IPCException {
        File file = null;
        try {
            IPCLog.i("FileBridge", "[%s][pack] use file", send.getMethod());
            // When createFile returns null, the data is returned untouched and without a file
            // name.
            file = fileOperator.createFile();
            if (file != null) {
                IPCLog.i("FileBridge", "[%s][pack] file create success:%s", send.getMethod(), file.getPath());
                BridgePackage bridgePackage = BridgePackage.IPCDataToPackage(send);
                /**
                 * conver the data pack into byte[] data
                 */
                byte[] data = marshaller.marshall(bridgePackage);
                if (fileOperator.writeData(file, data)) {
                    IPCLog.i("FileBridge", "[%s][pack] write data success", send.getMethod());
                    // The name is set only after a successful write. A failed write deletes the
                    // file and the data goes on without a name.
                    send.getExtra().putString(KEY_FILE_NAME, file.getName());
                } else {
                    fileOperator.deleteFile(file);
                    IPCLog.e("FileBridge", "[%s][pack] write data fail and delete", send.getMethod());
                }
            }
        } catch (Exception e) {
            // Every failure, including a null fileOperator or marshaller, surfaces as
            // IPCException.
            if (file != null) {
                fileOperator.deleteFile(file);
            }
            throw new IPCException(e);
        }
        return send;
    }

    @Override
    public IPCData unpack(IPCData recepient) throws IPCException {
        File file = null;
        try {
            IPCLog.i("FileBridge", "[%s][unpack] use file", recepient.getMethod());
            String fileName = recepient.getExtra().getString(KEY_FILE_NAME);
            // The name is null when the sender set none; what openFile does then depends on the
            // IFileOperator.
            file = fileOperator.openFile(fileName);
            if (file != null) {
                byte[] buffer = fileOperator.readData(file);
                BridgePackage bridgePackage = marshaller.unmarshall(buffer, BridgePackage.CREATOR);
                if (bridgePackage != null) {
                    recepient = bridgePackage.toIPCData(recepient);
                } else {
                    IPCLog.e("FileBridge", "[%s][unpack] read data and get nothings", recepient.getMethod());
                }
                // Deletion happens whether or not a package was unmarshalled; when reading or
                // unmarshalling throws, the file is deleted in the catch.
                fileOperator.deleteFile(file);
                IPCLog.i("FileBridge", "[%s][unpack] delete ipc file:%s", recepient.getMethod(), file.getPath());
            }
        } catch (Exception e) {
            if (file != null) {
                fileOperator.deleteFile(file);
            }
            throw new IPCException(e);
        }
        return recepient;
    }

}
