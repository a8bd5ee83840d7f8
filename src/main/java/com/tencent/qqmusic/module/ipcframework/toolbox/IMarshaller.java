package com.tencent.qqmusic.module.ipcframework.toolbox;

import android.os.Parcelable;

/**
 * Turns a parcelable into bytes and back, for the bridges that carry data outside a Binder call.
 */
public interface IMarshaller {
    byte[] marshall(Parcelable parcelable);

    <T extends Parcelable> T unmarshall(byte[] data, Parcelable.Creator<T> creator);
}
