package com.tencent.qqmusic.module.ipcframework.toolbox;

import com.tencent.qqmusic.module.ipcframework.cache.IPCCache;

/**
 * Entry of the IPC framework. The app runs in one process here, so both sides of the bridge are
 * this process: the method provider is called locally and a cache change invalidates the entry of
 * the local cache.
 */
public class IPC {

    private static final String TAG = "IPC";

    private static final IPC INSTANCE = new IPC();

    /**
     * Told when the bridge to the other side comes up or goes down.
     */
    public interface IPCConnectListener {
        void onConnected();

        void onDisconnected();
    }

    private final IPCCache cache = new IPCCache();
    private String ipcPath;
    private Object methodProvider;
    private IPCConnectListener connectListener;

    public static IPC get() {
        return INSTANCE;
    }

    public IPC setIPCPath(String path) {
        ipcPath = path;
        return this;
    }

    public String getIPCPath() {
        return ipcPath;
    }

    public IPC setMethodProvider(Object provider) {
        methodProvider = provider;
        return this;
    }

    public Object getMethodProvider() {
        return methodProvider;
    }

    public IPC setLogPrinter(IPCLog.LogPrinter printer) {
        IPCLog.setPrinter(printer);
        return this;
    }

    public IPC setConnectListener(IPCConnectListener listener) {
        connectListener = listener;
        return this;
    }

    public IPCCache getCache() {
        return cache;
    }

    /**
     * The value under key changed: the cached copy is dropped, so the next read asks the provider.
     */
    public void notifyCacheChange(String key) {
        int ret = cache.invalidate(key);
        IPCLog.i(TAG, "[%s][notifyCacheChange] invalidate=%d", key, ret);
    }
}
