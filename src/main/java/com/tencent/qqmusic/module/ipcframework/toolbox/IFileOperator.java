package com.tencent.qqmusic.module.ipcframework.toolbox;

import java.io.File;

/**
 * The files FileBridge passes data through: made by the sending side, found by name on the
 * receiving side, and deleted once read.
 */
public interface IFileOperator {
    File createFile();

    File openFile(String fileName);

    boolean writeData(File file, byte[] data);

    byte[] readData(File file);

    void deleteFile(File file);
}
