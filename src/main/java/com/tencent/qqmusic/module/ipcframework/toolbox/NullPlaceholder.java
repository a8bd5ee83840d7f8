package com.tencent.qqmusic.module.ipcframework.toolbox;

/**
 * The type recorded for a null argument or result of an IPC call: it matches any parameter that is
 * not primitive.
 */
public final class NullPlaceholder {
    private NullPlaceholder() {
    }
}
