package com.tencent.qqmusic.module.ipcframework.cache;

/**
 * A cached value that tells itself whether a newer value differs from it (ObjWatcher).
 */
public interface Watchable {
    /** whether the given value differs from this one, so watchers must hear of it **/
    boolean isChanged(Watchable other);

    /** a short text of the value for the log **/
    String shortMessage();
}
