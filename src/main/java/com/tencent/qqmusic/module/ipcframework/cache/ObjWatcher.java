/*
 * Watches one keyed value like Watcher, but uses the stored value's isChanged rather than equals
 * to decide whether a new value is a change. Each change is logged with shortMessage.
 */
package com.tencent.qqmusic.module.ipcframework.cache;

import com.tencent.qqmusic.module.ipcframework.toolbox.IPCLog;

/** 使用 Watchable.isChanged 来做数据更新判断 */
public class ObjWatcher<T extends Watchable> extends Watcher<T>{
    private static final String TAG = "ObjectWatcher";

    public ObjWatcher(String key, T value) {
        super(key, value);
    }

    /**
     * Both null means no change and exactly one null means a change; otherwise the current value's
     * isChanged(new) decides, so the order of the two values matters if isChanged is not
     * symmetric.
     */
    @Override
    protected boolean shouldUpdate(T value) {
        boolean isUpdate = true;
        if (value == null && this.value == null) {
            isUpdate = false;
        } else if (value != null && this.value != null) {
            if (!this.value.isChanged(value)) {
                isUpdate = false;
            }
        }
        return isUpdate;
    }

    @Override
    public void notifyChange() {
        IPCLog.i(TAG, "[%s][notifyChange] data change to <%s>", key, value == null ? "null" : value.shortMessage());
        super.notifyChange();
    }

    @Override
    public void set(T value) {
        if (shouldUpdate(value)) {
            IPCLog.i(TAG, "[%s][set] data changed: <%s> to <%s>", key,
                    this.value == null ? "null" : this.value.shortMessage(),
                    value == null ? "null" : value.shortMessage());
            this.value = value;
            notifyChange();
        }
    }
}
