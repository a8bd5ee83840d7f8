/*
 * Holds one keyed value. When set stores a value that differs from the current one, it reports the
 * key through IPC.get().notifyCacheChange.
 */
package com.tencent.qqmusic.module.ipcframework.cache;

import com.tencent.qqmusic.module.ipcframework.toolbox.IPC;
import com.tencent.qqmusic.module.ipcframework.toolbox.IPCLog;

/** 使用equals来做数据更新判断 */
public class Watcher<T> {
    private static final String TAG = "Watcher";

    protected final String key;

    protected T value;

    public Watcher(String key, T value) {
        this.key = key;
        this.value = value;
    }

    /**
     * For example, null to null is no change, null to "a" is a change, and "a" to an equal "a" is
     * no change.
     */
    protected boolean shouldUpdate(T value) {
        boolean isUpdate = true;
        if (value == null && this.value == null) {
            isUpdate = false;
        } else if (value != null && this.value != null) {
            if (this.value.equals(value)) {
                isUpdate = false;
            }
        }
        return isUpdate;
    }

    public T get() {
        return value;
    }

    public void notifyChange() {
        IPC.get().notifyCacheChange(key);
    }

    /**
     * The value is stored before notifyChange runs, so get already returns the new value when the
     * notification is sent.
     */
    public void set(T value) {
        if (shouldUpdate(value)) {
            IPCLog.i(TAG, "[%s][set] data changed: <" + this.value + "> to <" + value + '>', key);
            this.value = value;
            notifyChange();
        }
    }
}
