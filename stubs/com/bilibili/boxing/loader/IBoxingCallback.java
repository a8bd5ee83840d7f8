// Stand-in for Boxing (com.bilibili.boxing.loader.IBoxingCallback), which no reachable registry serves.
package com.bilibili.boxing.loader;

public interface IBoxingCallback {
    void onSuccess();

    void onFail(Throwable t);
}
